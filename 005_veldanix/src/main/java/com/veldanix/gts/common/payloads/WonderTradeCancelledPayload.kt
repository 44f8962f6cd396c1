package com.veldanix.gts.common.payloads

/** Tells the client that its Wonder Trade was cancelled. */
object WonderTradeCancelledPayload : S2CGtsPayload
