/*
 * Reports whether a lock-in succeeded, plus a reason string, as an S2CBattleFactoryPayload; its
 * codec sends the flag before the text.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class LockInResultPayload(
    val success: Boolean,
    val reason: String
) : S2CBattleFactoryPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, LockInResultPayload> =
            class_9139.method_56435(
                class_9135.field_48547, LockInResultPayload::success,
                class_9135.field_48554, LockInResultPayload::reason,
                ::LockInResultPayload
            )
    }
}
