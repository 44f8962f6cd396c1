/*
 * Carries the name and tag for a clan-creation request, with a codec built from two string codecs.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

// C2S payloads

data class CreateClanPayload(val name: String, val tag: String) : C2SClanPayload {
    companion object {
        /**
         * The name is encoded first and the tag second, and both are passed to the constructor in
         * that same order.
         */
        val DIRECT_CODEC: class_9139<class_9129, CreateClanPayload> = class_9139.method_56435(
            class_9135.field_48554, CreateClanPayload::name,
            class_9135.field_48554, CreateClanPayload::tag,
            ::CreateClanPayload,
        )
    }
}
