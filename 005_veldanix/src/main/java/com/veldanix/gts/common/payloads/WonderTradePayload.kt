package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * C2S — sent by the client to start a Wonder Trade
 * with the selected party slot.
 */
data class WonderTradePayload(val slot: Int) : C2SGtsPayload {
    companion object {
        /**
         * Carries only the slot number; the codec does no range check against the party.
         */
        val DIRECT_CODEC: class_9139<class_9129, WonderTradePayload> = class_9139.method_56434(
            class_9135.field_49675, WonderTradePayload::slot,
            ::WonderTradePayload
        )
    }
}
