/*
 * Defines the server-to-client message that carries a full daycare snapshot: three lists of
 * entries plus slot, XP, level, cost, pass and balance settings. DIRECT_CODEC turns it into bytes
 * with one lambda and back with another. Both lambdas must handle the fields in the same order and
 * with the same widths, because nothing in the stream marks where one field ends and the next
 * begins.
 */
package com.veldanix.daycare.common.payload

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncDaycareDataPayload(
    val active: List<DaycareMonEntry>,
    val bag: List<DaycareMonEntry>,
    val party: List<DaycareMonEntry>,
    val maxSlots: Int,
    val xpPerSecond: Double,
    val cost: Long,
    val maxLevel: Int,
    val freePass: Boolean,
    val freePassTime: String,
    val balance: Long,
) : S2CDaycarePayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncDaycareDataPayload> =
            class_9139.method_56438(
                { v, buf ->
                    val lista = DaycareMonEntry.CODEC.method_56433(class_9135.method_56363())
                    // The three lists go first, in the order active, bag, party, and the decoder
                    // reads them back in that order; swapping two lines here would put entries
                    // into the wrong list.
                    lista.encode(buf, v.active)
                    lista.encode(buf, v.bag)
                    lista.encode(buf, v.party)
                    // The writes that follow must keep the types the decoder reads at each
                    // position: int, double, long, int, boolean, string, long.
                    buf.method_53002(v.maxSlots)
                    buf.method_52940(v.xpPerSecond)
                    buf.method_52974(v.cost)
                    buf.method_53002(v.maxLevel)
                    buf.method_52964(v.freePass)
                    buf.method_10814(v.freePassTime)
                    buf.method_52974(v.balance)
                },
                { buf ->
                    val lista = DaycareMonEntry.CODEC.method_56433(class_9135.method_56363())
                    // The named arguments are evaluated top to bottom, and each one consumes the
                    // next bytes from buf, so this order is what keeps it aligned with the
                    // encoder.
                    SyncDaycareDataPayload(
                        active = lista.decode(buf),
                        bag = lista.decode(buf),
                        party = lista.decode(buf),
                        maxSlots = buf.readInt(),
                        xpPerSecond = buf.readDouble(),
                        cost = buf.readLong(),
                        maxLevel = buf.readInt(),
                        freePass = buf.readBoolean(),
                        freePassTime = buf.method_19772(),
                        balance = buf.readLong(),
                    )
                }
            )
    }
}
