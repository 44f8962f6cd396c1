/*
 * Carries the whole EV center session from server to client as one immutable snapshot. A single
 * codec writes three entry lists and then the rate, costs, limits and balance, and its decoder
 * rebuilds the object by reading the same fields in the same order.
 */
package com.veldanix.evcenter.common.payload

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/** Estado completo da sessão: pokémon em treino, bag, party, EVs/s, custos, limites e saldo. */
data class SyncEvCenterDataPayload(
    val active: List<EvTrainingEntry>,
    val bag: List<EvMonEntry>,
    val party: List<EvMonEntry>,
    val evPerSecond: Double,
    val costTrain: Long,
    val costReset: Long,
    val maxPerStat: Int,
    val maxTotal: Int,
    val maxSlots: Int,
    val balance: Long,
) : S2CEvCenterPayload {

    companion object {
        /**
         * Encoder and decoder must match field for field in both order and width, because a swap
         * or type change on one side shifts every later field when it is read.
         */
        val DIRECT_CODEC: class_9139<class_9129, SyncEvCenterDataPayload> = class_9139.method_56438(
            { v, buf ->
                EvTrainingEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, v.active)
                EvMonEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, v.bag)
                EvMonEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, v.party)
                // This write pairs with readDouble. The costs and balance pair with readLong, and
                // the three limits pair with readInt.
                buf.method_52940(v.evPerSecond)
                buf.method_52974(v.costTrain)
                buf.method_52974(v.costReset)
                buf.method_53002(v.maxPerStat)
                buf.method_53002(v.maxTotal)
                buf.method_53002(v.maxSlots)
                buf.method_52974(v.balance)
            },
            { buf ->
                SyncEvCenterDataPayload(
                    active = EvTrainingEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                    bag = EvMonEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                    party = EvMonEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                    evPerSecond = buf.readDouble(),
                    costTrain = buf.readLong(),
                    costReset = buf.readLong(),
                    maxPerStat = buf.readInt(),
                    maxTotal = buf.readInt(),
                    maxSlots = buf.readInt(),
                    balance = buf.readLong(),
                )
            }
        )
    }
}
