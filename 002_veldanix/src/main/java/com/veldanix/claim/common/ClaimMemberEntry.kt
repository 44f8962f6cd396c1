/*
 * Carries one claim member's uuid, name and rank as strings, with a codec for sending it through a
 * buffer.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

data class ClaimMemberEntry(val uuid: String, val name: String, val rank: String) {
    companion object {
        /**
         * The decoder reads the three values back in the order the encoder writes them, which is
         * also constructor order.
         */
        val CODEC: class_9139<class_9129, ClaimMemberEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.uuid)
                buf.method_10814(v.name)
                buf.method_10814(v.rank)
            },
            { buf -> ClaimMemberEntry(buf.method_19772(), buf.method_19772(), buf.method_19772()) }
        )
    }
}
