/*
 * Holds the client's copy of the run state, the rental pool and team, the leaderboard and the
 * active-player list as mutable properties on one object. The payload receiver writes these
 * properties and the screens read them. updateData sets the nine run fields together, while the
 * lists are assigned directly. reset returns every var to the same value it was declared with.
 */
package com.veldanix.battlefactory.client

import com.veldanix.battlefactory.common.payloads.ActivePlayerEntry
import com.veldanix.battlefactory.common.payloads.LeaderboardEntry
import com.veldanix.battlefactory.common.payloads.RentalEntry

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Single source of truth for Battle Factory state on the client side.
 * Updated by S2C payloads.
 */
@Environment(EnvType.CLIENT)
object BattleFactoryClientData {

    var currentFloor         = 1
    var maxFloors            = 5
    var lives                = 10
    var bpBalance            = 0
    var runActive            = false
    var mode                 = "NORMAL"
    var pokemonsDefeated     = 0
    var pokemonsPerFloor     = 3
    var speedrunStartTime    = 0L

    var selectedModeIndex    = 0        // 0=Normal, 1=Infinite, 2=Speedrunner

    var rentalPool: List<RentalEntry> = emptyList()
    var rentalTeam: List<RentalEntry> = emptyList()
    // Indices into rentalPool selected for the preview team
    var selectedPoolIndices: MutableList<Int> = mutableListOf()

    var leaderboardEntries: List<LeaderboardEntry> = emptyList()
    /**
     * -1 is both the starting value and the reset value, and it holds until a leaderboard payload
     * sets a rank.
     */
    var playerRank: Int = -1
    var leaderboardMode: String = "NORMAL"

    var activePlayers: List<ActivePlayerEntry> = emptyList()

    /**
     * MODE_OPTIONS and MODE_KEYS are parallel arrays: the same index gives a display label and the
     * key that is compared as mode. Reordering one array without the other pairs labels with the
     * wrong keys.
     */
    val MODE_OPTIONS = arrayOf("Normal", "Infinita", "Speedrunner")
    val MODE_KEYS    = arrayOf("NORMAL", "INFINITE", "SPEEDRUNNER")

    /**
     * Any out-of-range index falls back to NORMAL. For example, selectedModeIndex 3 or -1 gives
     * NORMAL, while 2 gives SPEEDRUNNER.
     */
    fun selectedModeKey(): String = MODE_KEYS.getOrElse(selectedModeIndex) { "NORMAL" }

    /** Returns the effective mode: current run mode if in a run, else the selected option */
    fun effectiveMode(): String = if (runActive) mode else selectedModeKey()

    /**
     * Every argument overwrites its field. A caller that omits the trailing defaults sets mode,
     * defeated, per-floor count and speedrun start to NORMAL, 0, 3 and 0, instead of keeping their
     * previous values.
     */
    fun updateData(floor: Int, max: Int, livesVal: Int, bp: Int, active: Boolean,
                   modeStr: String = "NORMAL", defeated: Int = 0, perFloor: Int = 3, speedrunStart: Long = 0L) {
        currentFloor      = floor
        maxFloors         = max
        lives             = livesVal
        bpBalance         = bp
        runActive         = active
        mode              = modeStr
        pokemonsDefeated  = defeated
        pokemonsPerFloor  = perFloor
        speedrunStartTime = speedrunStart
    }

    /**
     * Each selected index is mapped to its pool entry in selection order, and indices outside the
     * pool are skipped. For example, indices [4, 0] on a 3-entry pool give only [pool[0]].
     */
    fun buildPreviewTeam(): List<RentalEntry> =
        selectedPoolIndices.mapNotNull { rentalPool.getOrNull(it) }

    fun reset() {
        currentFloor      = 1
        maxFloors         = 5
        lives             = 10
        bpBalance         = 0
        runActive         = false
        mode              = "NORMAL"
        pokemonsDefeated  = 0
        pokemonsPerFloor  = 3
        speedrunStartTime = 0L
        selectedModeIndex = 0
        rentalPool        = emptyList()
        rentalTeam        = emptyList()
        // A new list is assigned instead of clearing the old one, so anyone still holding the
        // previous list keeps its contents.
        selectedPoolIndices = mutableListOf()
        leaderboardEntries  = emptyList()
        playerRank          = -1
        leaderboardMode     = "NORMAL"
        activePlayers       = emptyList()
    }
}
