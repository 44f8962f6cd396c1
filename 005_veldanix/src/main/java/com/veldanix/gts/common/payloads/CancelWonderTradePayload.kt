/*
 * Cancel request with no fields; only its action tag travels.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_8710

object CancelWonderTradePayload : C2SGtsPayload {
    override fun method_56479(): class_8710.class_9154<out C2SGtsPayload> = C2SGtsPayload.ID
}
