/*
 * Server-to-client reply saying whether a requested EV center action succeeded, with a message;
 * its codec writes success, then message, and rebuilds the reply through the constructor.
 */
package com.veldanix.evcenter.common.payload

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class EvCenterActionResultPayload(val success: Boolean, val message: String) :
  S2CEvCenterPayload {

  companion object {
    val DIRECT_CODEC: class_9139<class_9129, EvCenterActionResultPayload> =
      class_9139.method_56435(
        class_9135.field_48547,
        EvCenterActionResultPayload::success,
        class_9135.field_48554,
        EvCenterActionResultPayload::message,
        ::EvCenterActionResultPayload,
      )
  }
}
