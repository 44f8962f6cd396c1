/*
 * Carries a slot and a poolIndex as a C2SBattleFactoryPayload. DIRECT_CODEC writes slot, then
 * poolIndex, each with class_9135.field_49675, and reads them back in that order into the
 * constructor.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SelectRentalPayload(
    val slot: Int,
    val poolIndex: Int
) : C2SBattleFactoryPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SelectRentalPayload> = class_9139.method_56435(
            class_9135.field_49675, SelectRentalPayload::slot,
            class_9135.field_49675, SelectRentalPayload::poolIndex,
            ::SelectRentalPayload,
        )
    }
}
