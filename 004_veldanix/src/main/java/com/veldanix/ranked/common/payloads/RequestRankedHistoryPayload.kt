package com.veldanix.ranked.common.payloads

/** C2S: Request to see match history. */
object RequestRankedHistoryPayload : C2SRankedPayload
