// Stand-in for Cobblemon's PartyStore: a party of Pokémon (passed through, never read).
package com.cobblemon.mod.common.api.storage.party

open class PartyStore
