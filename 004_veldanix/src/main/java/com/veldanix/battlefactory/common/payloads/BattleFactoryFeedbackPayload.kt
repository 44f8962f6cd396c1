/*
 * A server-to-client payload that carries only a text message.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BattleFactoryFeedbackPayload(val message: class_2561) : S2CBattleFactoryPayload {
    companion object {
        /**
         * The codec writes just the message through a text stream codec, with no tag or extra
         * fields. Decoding reads that one value and wraps it back into a payload.
         */
        val DIRECT_CODEC: class_9139<class_9129, BattleFactoryFeedbackPayload> =
            class_9139
                .method_56438<class_9129, BattleFactoryFeedbackPayload>(
                    { value, buf ->
                        class_8824.field_48540.encode(
                            buf,
                            value.message,
                        )
                    },
                    { buf -> BattleFactoryFeedbackPayload(class_8824.field_48540.decode(buf)) },
                )
    }
}
