/*
 * A server-to-client clan action outcome. The codec writes success and then message, and reads
 * them back in that same order into the constructor.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ClanActionResultPayload(val success: Boolean, val message: String) : S2CClanPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, ClanActionResultPayload> = class_9139.method_56435(
            class_9135.field_48547, ClanActionResultPayload::success,
            class_9135.field_48554, ClanActionResultPayload::message,
            ::ClanActionResultPayload
        )
    }
}
