/*
 * Holds one row of a clan leaderboard: rank, clan id, name, tag and tag colour, member count
 * against capacity, an upgrade value and a flag for the player's own clan. A codec moves the row
 * through a buffer.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class ClanLeaderboardEntry(
    val rank: Int,
    val clanId: String,
    val name: String,
    val tag: String,
    val tagColor: String,
    val members: Int,
    val capacity: Int,
    val upgrade: Int,
    val isOwnClan: Boolean,
) {
    companion object {
        /**
         * The encoder writes an int, four strings, three ints and a boolean, and the decoder's
         * named arguments read them back in that exact sequence. A new field needs the same slot
         * on both sides.
         */
        val CODEC: class_9139<class_9129, ClanLeaderboardEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_53002(v.rank)
                buf.method_10814(v.clanId)
                buf.method_10814(v.name)
                buf.method_10814(v.tag)
                buf.method_10814(v.tagColor)
                buf.method_53002(v.members)
                buf.method_53002(v.capacity)
                buf.method_53002(v.upgrade)
                buf.method_52964(v.isOwnClan)
            },
            { buf ->
                ClanLeaderboardEntry(
                    rank = buf.readInt(),
                    clanId = buf.method_19772(),
                    name = buf.method_19772(),
                    tag = buf.method_19772(),
                    tagColor = buf.method_19772(),
                    members = buf.readInt(),
                    capacity = buf.readInt(),
                    upgrade = buf.readInt(),
                    isOwnClan = buf.readBoolean(),
                )
            },
        )
    }
}
