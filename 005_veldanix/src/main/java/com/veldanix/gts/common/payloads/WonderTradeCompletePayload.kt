package com.veldanix.gts.common.payloads

/** Tells the client that its Wonder Trade has completed. */
object WonderTradeCompletePayload : S2CGtsPayload
