/*
 * Holds a session id, a token balance and name, a site URL and a list of OwnedVipDto entries, and
 * is sent as an S2CVipUpgradePayload. DIRECT_CODEC writes these values in declaration order and
 * reads them back in that same order.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class OpenOriginScreenPayload(
    val sessionId: String,
    val tokenBalance: Long,
    val tokenName: String,
    val siteUrl: String,
    val ownedVips: List<OwnedVipDto>
) : S2CVipUpgradePayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenOriginScreenPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.sessionId)
                    buf.method_52974(value.tokenBalance)
                    buf.method_10814(value.tokenName)
                    buf.method_10814(value.siteUrl)
                    // Each list element goes through OwnedVipDto.CODEC, wrapped by the class_9135
                    // list helper. The decoder builds the same wrapper, so any change to
                    // OwnedVipDto.CODEC also changes this payload's wire format.
                    OwnedVipDto.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.ownedVips)
                },
                { buf ->
                    OpenOriginScreenPayload(
                        sessionId = buf.method_19772(),
                        tokenBalance = buf.readLong(),
                        tokenName = buf.method_19772(),
                        siteUrl = buf.method_19772(),
                        ownedVips = OwnedVipDto.CODEC.method_56433(class_9135.method_56363()).decode(buf) as List<OwnedVipDto>
                    )
                }
            )
    }
}
