package com.veldanix.ranked.common.payloads

/** C2S: Request to update the player's stats. */
object RequestRankedSyncPayload : C2SRankedPayload
