/*
 * Describes one rank (its name, minimum rating, tier key, division and whether it decays) and
 * pairs it with a codec. The codec writes the five fields in declaration order and reads them back
 * in that order: string, int, string, int, boolean.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class RankedRankInfo(
    val name: String,
    val minElo: Int,
    val tierKey: String,
    val division: Int,
    val hasDecay: Boolean
) {
    companion object {
        val CODEC: class_9139<class_9129, RankedRankInfo> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.name)
                buf.method_53002(value.minElo)
                buf.method_10814(value.tierKey)
                buf.method_53002(value.division)
                buf.method_52964(value.hasDecay)
            },
            { buf ->
                RankedRankInfo(
                    buf.method_19772(),
                    buf.readInt(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readBoolean()
                )
            }
        )
    }
}
