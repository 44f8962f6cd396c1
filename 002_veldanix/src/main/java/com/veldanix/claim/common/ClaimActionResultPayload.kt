/*
 * Holds a claim action's outcome, a success flag and a message, as an S2CClaimPayload.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ClaimActionResultPayload(val success: Boolean, val message: String) : S2CClaimPayload {

    companion object {
        /**
         * Writes success then message, and reads them back in that order into the constructor.
         */
        val DIRECT: class_9139<class_9129, ClaimActionResultPayload> =
            class_9139.method_56435(
                class_9135.field_48547, ClaimActionResultPayload::success,
                class_9135.field_48554, ClaimActionResultPayload::message,
                ::ClaimActionResultPayload
            )
    }
}
