// Stand-in for Cobblemon's PersistentStatus: its identifier.
package com.cobblemon.mod.common.pokemon.status

import net.minecraft.class_2960

class PersistentStatus(val name: class_2960)
