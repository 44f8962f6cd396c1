/*
 * Client request to join the queue, sent as the JOIN_QUEUE tag alone.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_8710

object JoinRankedQueuePayload : C2SRankedPayload {
    override fun method_56479(): class_8710.class_9154<out C2SRankedPayload> =
        C2SRankedPayload.ID
}
