/*
 * Exercises the ranked screens from the client side. Server payloads open and refresh the main,
 * leaderboard and history screens, and clicks on their buttons must send the matching request
 * payloads. The helpers on RankedClientData and RankedStyleKit are checked directly.
 * RankedClientData holds state across tests, so every test starts a client run and resets that
 * state first, and the last test round-trips each server payload over the wire.
 */
package com.veldanix.ranked

import com.veldanix.ranked.client.RankedClientData
import com.veldanix.ranked.client.RankedHistoryScreen
import com.veldanix.ranked.client.RankedLeaderboardScreen
import com.veldanix.ranked.client.RankedScreen
import com.veldanix.ranked.client.RankedStyleKit
import com.veldanix.ranked.common.payloads.JoinRankedQueuePayload
import com.veldanix.ranked.common.payloads.LeaveRankedQueuePayload
import com.veldanix.ranked.common.payloads.OpenRankedScreenPayload
import com.veldanix.ranked.common.payloads.RankedFeedbackPayload
import com.veldanix.ranked.common.payloads.RankedLeaderboardEntry
import com.veldanix.ranked.common.payloads.RankedMatchHistoryEntry
import com.veldanix.ranked.common.payloads.RankedPlayerInfo
import com.veldanix.ranked.common.payloads.RankedRankInfo
import com.veldanix.ranked.common.payloads.RequestRankedHistoryPayload
import com.veldanix.ranked.common.payloads.RequestRankedLeaderboardPayload
import com.veldanix.ranked.common.payloads.SyncRankedDataPayload
import com.veldanix.ranked.common.payloads.SyncRankedHistoryPayload
import com.veldanix.ranked.common.payloads.SyncRankedLeaderboardPayload
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_2561
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class RankedTest {
    /**
     * The elo defaults to 1150, between the trailing 1200 and 1100, which the tests read as
     * 1150/1200 and half progress. The 6, 3 and 1 show as 6V 3D 1E, a 60% win rate over 10 games.
     */
    private fun info(elo: Int = 1150, inQueue: Boolean = false, inMatch: Boolean = false) =
        RankedPlayerInfo(elo, "Ferro II", "ferro", 2, 6, 3, 1, 2, 0, inQueue, inMatch, 5, "Ferro III", 1200, 1100)

    private val ranks = listOf(
        RankedRankInfo("Ferro I", 1000, "ferro", 1, false),
        RankedRankInfo("Ferro II", 1100, "ferro", 2, false),
        RankedRankInfo("Ouro I", 1300, "ouro", 1, true),
    )

    private fun open(info: RankedPlayerInfo = info()) =
        Play.serverSends(OpenRankedScreenPayload(info, ranks, "natdex_ru", "Temporada 3", 1_700_000_000_000))

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.ranked.client.RankedClient" in Play.client())
        // Clears the shared client data so that one test's elo, tier or division cannot reach the
        // next.
        RankedClientData.reset()
    }

    @Test
    fun `the open payload shows elo, tier, badge, progress, record and the ladder`() {
        open()
        assertTrue(Play.screen is RankedScreen)
        val shown = Play.shown()
        for (s in listOf("TEMPORADA 3", "1150 ELO", "FERRO", "#5 NO SERVIDOR", "1150/1200", "PROXIMO: FERRO III",
            "6V 3D 1E", "WINRATE: 60%", "1000 - 1100", "OURO", "1300 - 1300")) {
            assertTrue(s in shown, "$s in $shown")
        }
        val textures = Play.render().ops.filterIsInstance<class_332.Texture>().map { it.id.toString() }
        // The badge texture name joins the tier key and the division: ferro and 2 give ferro_2.
        assertTrue("lean-gts:textures/ui/ranked/ferro_2.png" in textures, textures.toString())
    }

    @Test
    fun `the ladder keeps the whole name of a tier without division`() {
        // A tier with division 0 must still show its full two-word name on the ladder.
        val ladder = ranks + RankedRankInfo("Grande Mestre", 2000, "grande_mestre", 0, false)
        Play.serverSends(OpenRankedScreenPayload(info(), ladder, "natdex_ru", "Temporada 3", 0))
        assertTrue("GRANDE MESTRE" in Play.shown(), Play.shown())
    }

    @Test
    fun `the queue button joins, then leaves, and is off during a match`() {
        open()
        Play.click("Entrar na Fila")
        // The click only sends the join request. The label reads NA FILA... once the sync reports
        // the player as queued.
        assertEquals(JoinRankedQueuePayload, Play.sent.last())
        Play.serverSends(SyncRankedDataPayload(info(inQueue = true)))
        assertTrue("NA FILA..." in Play.shown())
        Play.click("Sair da Fila")
        assertEquals(LeaveRankedQueuePayload, Play.sent.last())
        Play.serverSends(SyncRankedDataPayload(info(inMatch = true)))
        Play.click("Em Partida...")
        // During a match the button sends nothing, so the join and the leave stay the only two
        // payloads.
        assertEquals(2, Play.sent.size)
    }

    @Test
    fun `the leaderboard tab asks for it and the sync fills it with the player's position`() {
        open()
        Play.click("Classificação")
        assertTrue(Play.screen is RankedLeaderboardScreen)
        // client() moves the joining traffic out of sent, so this request is the first payload.
        assertEquals(RequestRankedLeaderboardPayload, Play.sent.first())
        assertTrue("CARREGANDO..." in Play.shown())
        val entries = listOf(
            RankedLeaderboardEntry(UUID.randomUUID(), "Red", 1900, "Mestre", "mestre", 0, 1, false),
            RankedLeaderboardEntry(UUID.randomUUID(), "Ash", 1150, "Ferro II", "ferro", 2, 7, true),
        )
        // 7 is the player's position and 42 the player count, shown as SUA POSICAO: #7 and 42
        // JOGADORES.
        Play.serverSends(SyncRankedLeaderboardPayload(entries, 7, 42))
        val shown = Play.shown()
        for (s in listOf("RED", "1900", "ASH", "SUA POSICAO: #7", "42 JOGADORES")) assertTrue(s in shown, "$s in $shown")
        Play.click("Voltar")
        assertTrue(Play.screen is RankedScreen)
    }

    @Test
    fun `the history tab asks for it and the sync fills the history screen`() {
        open()
        Play.click("Histórico")
        assertTrue(Play.screen is RankedHistoryScreen)
        assertEquals(RequestRankedHistoryPayload, Play.sent.first())
        val now = System.currentTimeMillis()
        // Times are relative to now: two hours back shows 2H and three days back shows 3D, and one
        // win with one loss gives RECENTE: 1V/1D.
        Play.serverSends(SyncRankedHistoryPayload(listOf(
            RankedMatchHistoryEntry("win", "Gary", UUID.randomUUID(), 1150, 15, now - 2 * 3_600_000),
            RankedMatchHistoryEntry("loss", "Misty", UUID.randomUUID(), 1135, -12, now - 3 * 86_400_000),
        )))
        val shown = Play.shown()
        for (s in listOf("2 PARTIDAS", "RECENTE: 1V/1D", "VS GARY", "+15", "2H", "VS MISTY", "-12", "3D")) {
            assertTrue(s in shown, "$s in $shown")
        }
    }

    @Test
    fun `a data sync refreshes the screen and feedback goes to the chat`() {
        open()
        Play.serverSends(SyncRankedDataPayload(info(elo = 1190)))
        assertTrue("1190 ELO" in Play.shown())
        // Feedback text goes to the chat, not to the screen.
        Play.serverSends(RankedFeedbackPayload(class_2561.method_43470("Partida encontrada!")))
        assertEquals("Partida encontrada!", Play.chat.last())
    }

    @Test
    fun `elo progress is clamped and full when there is no next rank`() {
        RankedClientData.updateFromPlayerInfo(info(elo = 1150))
        // (1150 − 1100) / (1200 − 1100) = 0.5. An elo of 1000 is below the current minimum and
        // clamps to 0, and 1500 is above the next minimum and clamps to 1.
        assertEquals(0.5f, RankedClientData.eloProgress())
        RankedClientData.updateFromPlayerInfo(info(elo = 1000))
        assertEquals(0f, RankedClientData.eloProgress())
        RankedClientData.updateFromPlayerInfo(info(elo = 1500))
        assertEquals(1f, RankedClientData.eloProgress())
        // With both minimums equal there is no range left, and progress is full even at elo 0.
        RankedClientData.nextRankMinElo = RankedClientData.currentRankMinElo
        RankedClientData.elo = 0
        assertEquals(1f, RankedClientData.eloProgress())
    }

    @Test
    fun `win rate is a whole percent and zero without games`() {
        assertEquals(0, RankedClientData.winRate())
        RankedClientData.wins = 2; RankedClientData.losses = 1
        // 2 of 3 games is 66.7%, cut down to 66. With no games the result is 0.
        assertEquals(66, RankedClientData.winRate())
    }

    @Test
    fun `the badge key is unranked, tier with division or the tier alone`() {
        // After reset the key is the unranked one, and a blank tier key gives the same. A division
        // above 0 adds _3, and division 0 leaves the tier alone.
        assertEquals("semclassificacao", RankedClientData.rankBadgeKey())
        RankedClientData.tierKey = ""
        assertEquals("semclassificacao", RankedClientData.rankBadgeKey())
        RankedClientData.tierKey = "ouro"; RankedClientData.division = 3
        assertEquals("ouro_3", RankedClientData.rankBadgeKey())
        RankedClientData.division = 0
        assertEquals("ouro", RankedClientData.rankBadgeKey())
    }

    @Test
    fun `time ago takes the largest unit and elo changes carry their sign`() {
        val now = System.currentTimeMillis()
        // The five extra seconds vanish because only the largest whole unit is printed. No elapsed
        // time gives 0s.
        assertEquals("2d", RankedStyleKit.formatTimeAgo(now - 2 * 86_400_000 - 5_000))
        assertEquals("5m", RankedStyleKit.formatTimeAgo(now - 5 * 60_000 - 5_000))
        assertEquals("0s", RankedStyleKit.formatTimeAgo(now))
        assertEquals("+8", RankedStyleKit.formatEloChange(8))
        // Zero carries no sign, positives get a plus and negatives keep their minus.
        assertEquals("0", RankedStyleKit.formatEloChange(0))
        assertEquals("-8", RankedStyleKit.formatEloChange(-8))
    }

    @Test
    fun `every server payload keeps its fields over the wire`() {
        // Uses edge values on purpose: the largest Long, a -1 position, -1 as the last history
        // field, blank names and an outcome other than win or loss.
        val payloads = listOf(
            OpenRankedScreenPayload(info(), ranks, "natdex_ru", "Temporada 3", Long.MAX_VALUE),
            SyncRankedDataPayload(info(inQueue = true)),
            SyncRankedLeaderboardPayload(listOf(RankedLeaderboardEntry(UUID.randomUUID(), "Red", 1, "", "", 0, 1, true)), -1, 0),
            SyncRankedHistoryPayload(listOf(RankedMatchHistoryEntry("afk", "", UUID.randomUUID(), 0, 0, -1))),
        )
        for (p in payloads) assertEquals(p, Network.wire(Network.Direction.S2C, p))
    }
}
