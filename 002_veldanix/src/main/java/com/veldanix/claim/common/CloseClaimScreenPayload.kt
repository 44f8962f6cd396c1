package com.veldanix.claim.common

/** C2S: sent when the claim screen is closed. */
object CloseClaimScreenPayload : C2SClaimPayload
