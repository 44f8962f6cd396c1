/*
 * Holds one clan member's UUID, name, role text and online flag, with a codec that sends the
 * member through a buffer.
 */
package com.veldanix.clan.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

data class ClanMemberEntry(val uuid: UUID, val name: String, val role: String, val online: Boolean) {
    companion object {
        /**
         * Both sides use the order UUID, name, role, online, and the two must stay identical.
         */
        val CODEC: class_9139<class_9129, ClanMemberEntry> = class_9139.method_56438(
            { v, buf -> buf.method_10797(v.uuid); buf.method_10814(v.name); buf.method_10814(v.role); buf.method_52964(v.online) },
            { buf -> ClanMemberEntry(buf.method_10790(), buf.method_19772(), buf.method_19772(), buf.readBoolean()) },
        )
    }
}
