package com.veldanix.claim.common

/** Client to server - toggle a specific claim setting. */
data class ToggleClaimSettingPayload(val claimId: String, val setting: String) : C2SClaimPayload
