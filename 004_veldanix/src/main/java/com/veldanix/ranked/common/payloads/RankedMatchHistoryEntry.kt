/*
 * Holds one past ranked match as an immutable value, with a codec that writes status, enemy name,
 * enemy UUID, elo, elo change and timestamp, then reads them back in that order.
 */
package com.veldanix.ranked.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

data class RankedMatchHistoryEntry(
    val status: String,
    val enemyName: String,
    val enemyUuid: UUID,
    val elo: Int,
    val eloChange: Int,
    val timestamp: Long,
) {
    companion object {
        val CODEC: class_9139<class_9129, RankedMatchHistoryEntry> =
            class_9139.method_56438<class_9129, RankedMatchHistoryEntry>(
                { value, buf ->
                    buf.method_10814(value.status)
                    buf.method_10814(value.enemyName)
                    buf.method_10797(value.enemyUuid)
                    buf.method_53002(value.elo)
                    buf.method_53002(value.eloChange)
                    // Paired with readLong on the read side. Both lambdas must agree on each
                    // field's type as well as its order.
                    buf.method_52974(value.timestamp)
                },
                { buf ->
                    RankedMatchHistoryEntry(
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_10790(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readLong(),
                    )
                },
            )
    }
}
