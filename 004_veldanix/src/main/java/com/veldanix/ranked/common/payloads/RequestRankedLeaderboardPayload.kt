package com.veldanix.ranked.common.payloads

/** C2S: Request to see the leaderboard. */
object RequestRankedLeaderboardPayload : C2SRankedPayload
