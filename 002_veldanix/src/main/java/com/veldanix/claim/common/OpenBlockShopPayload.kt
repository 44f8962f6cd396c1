package com.veldanix.claim.common

/** C2S: request opening the block shop. */
object OpenBlockShopPayload : C2SClaimPayload
