/*
 * Holds one pending clan invite as plain values: the clan's id, name, tag, tag colour and expiry
 * time. A codec carries the invite through a buffer and rebuilds it on the other side.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Describes a pending clan invite and when it expires.
 */
data class ClanInviteEntry(
    val clanId: String,
    val clanName: String,
    val clanTag: String,
    val clanTagColor: String,
    val expiresAt: Long,
) {
    companion object {
        /**
         * The decoder reads four strings and then a long, so its order must match the encoder's;
         * swapping two string fields would silently exchange their values.
         */
        val CODEC: class_9139<class_9129, ClanInviteEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.clanId)
                buf.method_10814(v.clanName)
                buf.method_10814(v.clanTag)
                buf.method_10814(v.clanTagColor)
                buf.method_52974(v.expiresAt)
            },
            { buf -> ClanInviteEntry(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readLong()) },
        )
    }
}
