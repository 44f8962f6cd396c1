/*
 * Sends a scanner hint from server to client by wrapping one BlockHuntScannerHintDto and reusing
 * its codec.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntScannerResultPayload(
    val hint: BlockHuntScannerHintDto,
) : S2CBlockHuntPayload {
    override fun method_56479(): class_8710.class_9154<out S2CBlockHuntPayload> = S2CBlockHuntPayload.ID

    companion object {
        /**
         * The whole wire format comes from BlockHuntScannerHintDto.CODEC, so changes to the hint's
         * fields need no edit here.
         */
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntScannerResultPayload> = class_9139.method_56434(
            BlockHuntScannerHintDto.CODEC,
            BlockHuntScannerResultPayload::hint,
            ::BlockHuntScannerResultPayload
        )
    }
}
