/*
 * Holds the client's ranked state in one mutable singleton: player stats, rank thresholds, rank
 * list, season, leaderboard, match history and selected tab. updateFromPlayerInfo overwrites only
 * the player and rank-threshold fields, leaving the rank list, season, leaderboard and history as
 * they were. reset writes every field back to the same literals as the declarations, so a new
 * field needs both places updated.
 */
package com.veldanix.ranked.client

import com.veldanix.ranked.common.payloads.RankedLeaderboardEntry
import com.veldanix.ranked.common.payloads.RankedMatchHistoryEntry
import com.veldanix.ranked.common.payloads.RankedPlayerInfo
import com.veldanix.ranked.common.payloads.RankedRankInfo

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object RankedClientData {
    // --- Player stats ---
    var elo: Int = 1000
    var rankName: String = "Sem classificacao"
    var tierKey: String = "unranked"
    var division: Int = 0
    var wins: Int = 0
    var losses: Int = 0
    var draws: Int = 0
    var winStreak: Int = 0
    var lossStreak: Int = 0
    var inQueue: Boolean = false
    var inMatch: Boolean = false

    // --- Rank ---
    var rankPosition: Int = -1
    var nextRankName: String = ""
    var nextRankMinElo: Int = 0
    var currentRankMinElo: Int = 0
    var allRanks: List<RankedRankInfo> = emptyList()

    // --- Season ---
    var tier: String = "natdex_ru"
    var seasonName: String = "Temporada 1"
    var seasonEndTimestamp: Long = 0L

    // --- Leaderboard ---
    var leaderboardEntries: List<RankedLeaderboardEntry> = emptyList()
    var leaderboardPlayerPosition: Int = -1
    var leaderboardTotalPlayers: Int = 0

    // --- Match History ---
    var matchHistory: List<RankedMatchHistoryEntry> = emptyList()

    // --- UI State ---
    var selectedTab: Int = 0

    fun updateFromPlayerInfo(info: RankedPlayerInfo) {
        elo = info.elo
        rankName = info.rankName
        tierKey = info.tierKey
        division = info.division
        wins = info.wins
        losses = info.losses
        draws = info.draws
        winStreak = info.winStreak
        lossStreak = info.lossStreak
        inQueue = info.inQueue
        inMatch = info.inMatch
        rankPosition = info.rankPosition
        nextRankName = info.nextRankName
        nextRankMinElo = info.nextRankMinElo
        currentRankMinElo = info.currentRankMinElo
    }

    /**
     * Fraction of the way from the current rank's minimum ELO to the next, clamped to 0..1:
     * minimums 1200 and 1400 with elo 1300 give 100/200 = 0.5. If the next minimum is not above
     * the current one, including the default 0 and 0, it returns 1 and skips the division.
     */
    fun eloProgress(): Float {
        if (nextRankMinElo <= currentRankMinElo) return 1f
        val range = nextRankMinElo - currentRankMinElo
        val progress = elo - currentRankMinElo
        return (progress.toFloat() / range).coerceIn(0f, 1f)
    }

    /**
     * Truncated percentage of wins over all games, draws included: 2 wins and 1 loss give 66; no
     * games give 0 instead of dividing by zero.
     */
    fun winRate(): Int {
        val total = wins + losses + draws
        if (total == 0) return 0
        return ((wins.toFloat() / total) * 100).toInt()
    }

    /**
     * A blank or unranked tier maps to a fixed key, a positive division is appended, so gold with
     * division 2 gives gold_2, and otherwise the bare tierKey is used.
     */
    fun rankBadgeKey(): String {
        return if (tierKey == "unranked" || tierKey.isBlank()) {
            "semclassificacao"
        } else if (division > 0) {
            "${tierKey}_$division"
        } else {
            tierKey
        }
    }

    fun reset() {
        elo = 1000; rankName = "Sem classificacao"; tierKey = "unranked"; division = 0
        wins = 0; losses = 0; draws = 0; winStreak = 0; lossStreak = 0
        inQueue = false; inMatch = false; rankPosition = -1
        nextRankName = ""; nextRankMinElo = 0; currentRankMinElo = 0
        allRanks = emptyList(); tier = "natdex_ru"; seasonName = "Temporada 1"; seasonEndTimestamp = 0L
        leaderboardEntries = emptyList(); leaderboardPlayerPosition = -1; leaderboardTotalPlayers = 0
        matchHistory = emptyList(); selectedTab = 0
    }
}
