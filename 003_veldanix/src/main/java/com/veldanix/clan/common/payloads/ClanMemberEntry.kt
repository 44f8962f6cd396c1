/*
 * Carries one clan member's identity, role, online flag and profile texture pair, and provides
 * CODEC to move it through a buffer. The encoder writes all six fields in declaration order, and
 * the decoder reads them back in that same order. If one lambda changes without the other, every
 * later field is misread.
 */
package com.veldanix.clan.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Informação sobre um membro de clã.
 * [skinValue] e [skinSignature] contêm a textura do perfil;
 * ficam vazias por padrão.
 */
data class ClanMemberEntry(
    val uuid: UUID,
    val name: String,
    val role: String,
    val online: Boolean,
    val skinValue: String = "",
    val skinSignature: String = ""
) {
    companion object {
        /**
         * Every field is written each time, including empty skin strings, so the read side has no
         * optional fields to detect.
         */
        val CODEC: class_9139<class_9129, ClanMemberEntry> = class_9139.method_56438(
            { e, buf ->
                buf.method_10797(e.uuid)
                buf.method_10814(e.name)
                buf.method_10814(e.role)
                buf.method_52964(e.online)
                buf.method_10814(e.skinValue)
                buf.method_10814(e.skinSignature)
            },
            { buf ->
                ClanMemberEntry(
                    uuid            = buf.method_10790(),
                    name            = buf.method_19772(),
                    role            = buf.method_19772(),
                    online          = buf.readBoolean(),
                    skinValue       = buf.method_19772(),
                    skinSignature   = buf.method_19772()
                )
            }
        )
    }
}
