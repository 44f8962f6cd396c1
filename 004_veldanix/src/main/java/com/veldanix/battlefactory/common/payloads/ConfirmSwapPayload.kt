/*
 * Carries a swap confirmation as two integer slots, player then opponent, for a
 * C2SBattleFactoryPayload.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ConfirmSwapPayload(
    val playerSlot: Int,
    val opponentSlot: Int
) : C2SBattleFactoryPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, ConfirmSwapPayload> =
            class_9139.method_56435(
                class_9135.field_49675, ConfirmSwapPayload::playerSlot,
                class_9135.field_49675, ConfirmSwapPayload::opponentSlot,
                ::ConfirmSwapPayload
            )
    }
}
