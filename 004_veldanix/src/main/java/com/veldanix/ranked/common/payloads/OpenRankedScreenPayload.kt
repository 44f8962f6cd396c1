/*
 * Carries what the client needs to open the ranked screen: the player's info, every rank, a tier,
 * a season name and a season end timestamp. Its direct codec writes these fields in declaration
 * order, and the reader takes them back in that same order. The two lambdas must therefore change
 * together, because any mismatch shifts every later field.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class OpenRankedScreenPayload(
    val playerInfo: RankedPlayerInfo,
    val allRanks: List<RankedRankInfo>,
    val tier: String,
    val seasonName: String,
    val seasonEndTimestamp: Long,
) : S2CRankedPayload {

    override fun method_56479(): class_8710.class_9154<out S2CRankedPayload> =
        S2CRankedPayload.ID

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenRankedScreenPayload> =
            class_9139.method_56438(
                { value, buf ->
                    RankedPlayerInfo.CODEC.encode(buf, value.playerInfo)
                    // The rank list uses a collection wrapper around the element codec, and the
                    // reader builds the same wrapper to get the list back.
                    RankedRankInfo.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.allRanks)
                    buf.method_10814(value.tier)
                    buf.method_10814(value.seasonName)
                    buf.method_52974(value.seasonEndTimestamp)
                },
                { buf ->
                    val info = RankedPlayerInfo.CODEC.decode(buf)
                    val allRanks = RankedRankInfo.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    val tier = buf.method_19772()
                    val seasonName = buf.method_19772()
                    OpenRankedScreenPayload(info, allRanks, tier, seasonName, buf.readLong())
                }
            )
    }
}
