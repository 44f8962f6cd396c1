/*
 * Holds the client's latest copy of the daycare state as mutable fields that update overwrites
 * from each sync payload; the defaults apply until the first one arrives.
 */
package com.veldanix.daycare.client

import com.veldanix.daycare.common.payload.DaycareMonEntry
import com.veldanix.daycare.common.payload.SyncDaycareDataPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object DaycareClientData {

    var active:      List<DaycareMonEntry> = emptyList()
    var bag:         List<DaycareMonEntry> = emptyList()
    var party:       List<DaycareMonEntry> = emptyList()
    var maxSlots:    Int  = 1
    var xpPerSecond: Double = 0.0
    var cost:        Long   = 0L
    var maxLevel:    Int    = 100
    var freePass:    Boolean = false
    var freePassTime: String = ""
    var balance:     Long  = 0L

    /**
     * Every field is replaced, so no value from an earlier sync is left behind.
     */
    fun update(p: SyncDaycareDataPayload) {
        active       = p.active
        bag          = p.bag
        party        = p.party
        maxSlots     = p.maxSlots
        xpPerSecond  = p.xpPerSecond
        cost         = p.cost
        maxLevel     = p.maxLevel
        freePass     = p.freePass
        freePassTime = p.freePassTime
        balance      = p.balance
    }

    /**
     * With the defaults (maxSlots 1, empty list) this is true; once one entry is active it becomes
     * false.
     */
    fun temSlotLivre(): Boolean = active.size < maxSlots
}
