/*
 * Holds the client's last EV-center snapshot and derives UI limits from it. update replaces every
 * field at once. Until the first update, the lists are empty and the limits default to 252 per
 * stat, 510 in total and 1 slot.
 */
package com.veldanix.evcenter.client

import com.veldanix.evcenter.common.payload.EvMonEntry
import com.veldanix.evcenter.common.payload.EvTrainingEntry
import com.veldanix.evcenter.common.payload.STATS
import com.veldanix.evcenter.common.payload.SyncEvCenterDataPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object EVCenterClientData {

    var active: List<EvTrainingEntry> = emptyList()

    var bag: List<EvMonEntry> = emptyList()

    var party: List<EvMonEntry> = emptyList()

    var evPerSecond: Double = 0.0

    var costTrain: Long = 0L

    var costReset: Long = 0L

    var maxPerStat: Int = 252

    var maxTotal: Int = 510

    var maxSlots: Int = 1

    var balance: Long = 0L

    fun update(p: SyncEvCenterDataPayload) {
        active = p.active
        bag = p.bag
        party = p.party
        evPerSecond = p.evPerSecond
        costTrain = p.costTrain
        costReset = p.costReset
        maxPerStat = p.maxPerStat
        maxTotal = p.maxTotal
        maxSlots = p.maxSlots
        balance = p.balance
    }

    /**
     * A stat name not found in STATS gives -1, which is coerced to 0, so an unknown stat maps to
     * the first stat.
     */
    fun indiceDoStat(stat: String): Int = STATS.indexOf(stat).coerceAtLeast(0)

    /**
     * Returns the most EVs the mon can still gain in this stat. For example, with 100 in the stat
     * and 450 total, the per-stat room is 152 and the total room is 60, so it returns 60. An
     * out-of-range index counts as 0 EVs.
     */
    fun treinavel(mon: EvMonEntry, statIdx: Int): Int {
        val atual = mon.evs.getOrElse(statIdx) { 0 }
        val porStat = (maxPerStat - atual).coerceAtLeast(0)
        val porTotal = (maxTotal - mon.totalEvs).coerceAtLeast(0)
        return minOf(porStat, porTotal)
    }

    /**
     * The active list may have more entries than maxSlots; that also counts as no free slot.
     */
    fun temSlotLivre(): Boolean = active.size < maxSlots
}
