// Stand-in for Cobblemon's PersistentStatusContainer: the status a Pokemon carries.
package com.cobblemon.mod.common.pokemon.status

class PersistentStatusContainer(val status: PersistentStatus)
