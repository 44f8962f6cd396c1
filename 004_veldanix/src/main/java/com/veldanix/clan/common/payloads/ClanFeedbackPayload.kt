/*
 * A server-to-client feedback text payload. Its only field, the message component, is written and
 * read through class_8824.field_48540, with no tag or other data around it.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

data class ClanFeedbackPayload(val message: class_2561) : S2CClanPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, ClanFeedbackPayload> = class_9139.method_56438(
            { v, buf -> class_8824.field_48540.encode(buf, v.message) },
            { buf -> ClanFeedbackPayload(class_8824.field_48540.decode(buf)) }
        )
    }
}
