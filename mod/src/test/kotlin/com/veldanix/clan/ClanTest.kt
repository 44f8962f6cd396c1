/*
 * Tests the clan screen by feeding it server payloads and checking its text and the packets that
 * clicks and keys send in Play.sent. Before each test the client data is reset, so every cache
 * starts empty and stale. The local player's UUID is then read into me, so that data() can list
 * the player as the member "Leader". data() builds a clan of three whose role and owner depend on
 * the role passed, and later sync payloads update the open screen in place. The last tests check
 * the client's permission table, the cache TTLs and wire round trips, none of which need a screen.
 */
package com.veldanix.clan

import com.veldanix.clan.client.ClanClientData
import com.veldanix.clan.client.ClanScreen
import com.veldanix.clan.common.payloads.AcceptInvitePayload
import com.veldanix.clan.common.payloads.BuyClanBoosterPayload
import com.veldanix.clan.common.payloads.ClanActionResultPayload
import com.veldanix.clan.common.payloads.ClanFeedbackPayload
import com.veldanix.clan.common.payloads.ClanInviteEntry
import com.veldanix.clan.common.payloads.ClanLeaderboardEntry
import com.veldanix.clan.common.payloads.ClanMemberEntry
import com.veldanix.clan.common.payloads.CreateClanPayload
import com.veldanix.clan.common.payloads.DeclineInvitePayload
import com.veldanix.clan.common.payloads.DemoteMemberPayload
import com.veldanix.clan.common.payloads.DisbandClanPayload
import com.veldanix.clan.common.payloads.InvitePlayerPayload
import com.veldanix.clan.common.payloads.KickMemberPayload
import com.veldanix.clan.common.payloads.LeaveClanPayload
import com.veldanix.clan.common.payloads.OpenClanScreenPayload
import com.veldanix.clan.common.payloads.PromoteMemberPayload
import com.veldanix.clan.common.payloads.RenameClanPayload
import com.veldanix.clan.common.payloads.RequestClanInvitesPayload
import com.veldanix.clan.common.payloads.RequestClanLeaderboardPayload
import com.veldanix.clan.common.payloads.RequestClanSyncPayload
import com.veldanix.clan.common.payloads.RequestPlayerNamesPayload
import com.veldanix.clan.common.payloads.SetTagColorPayload
import com.veldanix.clan.common.payloads.SyncClanDataPayload
import com.veldanix.clan.common.payloads.SyncClanInvitesPayload
import com.veldanix.clan.common.payloads.SyncClanLeaderboardPayload
import com.veldanix.clan.common.payloads.SyncPlayerNamesPayload
import com.veldanix.clan.common.payloads.TransferOwnershipPayload
import com.veldanix.clan.common.payloads.UpgradeClanPayload
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_2561
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ClanTest {
    private lateinit var me: UUID
    private val misty = ClanMemberEntry(UUID.randomUUID(), "Misty", "ADMIN", true)
    private val brock = ClanMemberEntry(UUID.randomUUID(), "Brock", "MEMBER", false)

    /**
     * Level 1 with room for 8 members gives "UPGRADE NV. 1" and "3/8 MEMBROS". The trailing 500 is
     * the upgrade price, shown as "500 GOLD". The owner is me only when role is OWNER; otherwise
     * it is Misty.
     */
    private fun data(role: String = "OWNER", hasClan: Boolean = true, gold: Long = 100_000) = SyncClanDataPayload(
        hasClan, "c1", "Alpha", "ALP", "<yellow>", 1, 8,
        listOf(ClanMemberEntry(me, "Leader", role, true), misty, brock),
        if (role == "OWNER") me else misty.uuid, me, role, gold, 500,
    )

    /** The labels drawn with the mouse over [name]'s member row. */
    private fun hoverRow(name: String) = Play.find(name).let { Play.render(it.x, it.y).texts }

    /** The row buttons shown on hover, besides the list's CARGO header. */
    private fun rowButtons(name: String) = hoverRow(name).map { it.text }.filter { it == "CARGO" || it == "EXPULSAR" }.drop(2)

    private fun clickInRow(name: String, button: String) {
        // Takes the last matching label, because the list header is drawn before the rows with the
        // same text.
        val b = hoverRow(name).last { it.text == button }
        Play.clickAt(b.x + b.width / 2, b.y + b.height / 2)
    }

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.clan.client.ClanClient" in Play.client())
        ClanClientData.reset()
        me = class_310.method_1551().method_1548().method_44717()!!
    }

    @Test
    fun `the open payload shows the clan, members and roles and asks only for what is stale`() {
        Play.serverSends(OpenClanScreenPayload(data()))
        assertTrue(Play.screen is ClanScreen)
        // With every cache stale, opening asks for the clan sync, the invites and the leaderboard.
        assertEquals(listOf(RequestClanSyncPayload, RequestClanInvitesPayload, RequestClanLeaderboardPayload), Play.sent)
        val shown = Play.shown()
        for (s in listOf("[ALP] ALPHA", "UPGRADE NV. 1", "3/8 MEMBROS", "SEU CARGO: DONO", "LEADER", "DONO",
            "MISTY", "ADMIN", "BROCK", "MEMBRO", "OFFLINE")) {
            assertTrue(s in shown, "$s in $shown")
        }
        Play.serverSends(SyncClanInvitesPayload(emptyList()))
        Play.serverSends(SyncClanLeaderboardPayload(emptyList()))
        Play.serverSends(OpenClanScreenPayload(data()))
        // Once invites and leaderboard have arrived they are fresh, so opening again asks only for
        // the sync.
        assertEquals(listOf(RequestClanSyncPayload), Play.sent.drop(3))
    }

    @Test
    fun `without a clan, Criar Cla asks a name then a tag cut to four`() {
        Play.serverSends(OpenClanScreenPayload(data(hasClan = false)))
        Play.click("Criar Clã")
        // Sending an empty name keeps the name prompt up and sends nothing beyond the three open
        // requests.
        Play.click("Enviar")
        assertTrue("NOME DO CLA" in Play.shown())
        assertEquals(3, Play.sent.size)
        Play.type("Dragoes")
        Play.click("Enviar")
        assertTrue("SIGLA DO CLA (MAX 4 CARACTERES)" in Play.shown())
        Play.type("DRGNX")
        // 257 is GLFW's Enter key. "DRGNX" is cut to its first four characters before sending.
        Play.key(257)
        assertEquals(CreateClanPayload("Dragoes", "DRGN"), Play.sent.last())
    }

    @Test
    fun `invite completes names from the server list and sends the chosen one`() {
        Play.serverSends(OpenClanScreenPayload(data()))
        Play.click("Convidar")
        assertEquals(RequestPlayerNamesPayload, Play.sent.last())
        // Names that start with "a", in any case, are offered in server order, at most five. Ann
        // and Ava are cut off, and bob doesn't match.
        Play.serverSends(SyncPlayerNamesPayload(listOf("bob", "Ash", "alice", "Amy", "Al", "Abe", "Ann", "Ava")))
        Play.type("a")
        val shown = Play.shown().lines()
        assertTrue(listOf("ASH", "ALICE", "AMY", "AL", "ABE").all { it in shown }, shown.toString())
        assertFalse("BOB" in shown || "ANN" in shown, shown.toString())
        // 258 is GLFW's Tab key, which takes the first suggestion, Ash. Enter then sends it.
        Play.key(258)
        Play.key(257)
        assertEquals(InvitePlayerPayload("Ash"), Play.sent.last())
    }

    @Test
    fun `the owner renames, colours the tag, upgrades and disbands`() {
        Play.serverSends(OpenClanScreenPayload(data()))
        Play.click("Renomear")
        Play.type("Beta")
        Play.click("Enviar")
        assertEquals(RenameClanPayload("Beta"), Play.sent.last())
        Play.click("Cor da Sigla")
        Play.type("aqua")
        Play.key(257)
        assertEquals(SetTagColorPayload("aqua"), Play.sent.last())
        Play.click("Aprimorar")
        assertTrue("APRIMORAR PARA NIVEL 2 POR 500 GOLD?" in Play.shown())
        // The confirm button is drawn after the button behind the dialog, so the last match is the
        // dialog's.
        Play.clickLast("Confirmar")
        assertEquals(UpgradeClanPayload, Play.sent.last())
        Play.click("Desfazer")
        Play.clickLast("Confirmar")
        assertEquals(DisbandClanPayload, Play.sent.last())
    }

    @Test
    fun `the owner promotes, demotes and kicks from the member rows`() {
        Play.serverSends(OpenClanScreenPayload(data()))
        // No row buttons appear on the owner's own row.
        assertEquals(emptyList<String>(), rowButtons("Leader"))
        clickInRow("Brock", "CARGO")
        assertTrue("ALTERAR CARGO" in Play.shown())
        // From the rank dialog, Admin promotes Brock (a MEMBER) and Membro demotes Misty (an
        // ADMIN).
        Play.clickLast("Admin")
        assertEquals(PromoteMemberPayload(brock.uuid), Play.sent.last())
        clickInRow("Misty", "CARGO")
        Play.clickLast("Membro")
        assertEquals(DemoteMemberPayload(misty.uuid), Play.sent.last())
        clickInRow("Brock", "EXPULSAR")
        Play.clickLast("Confirmar")
        assertEquals(KickMemberPayload(brock.uuid), Play.sent.last())
    }

    @Test
    fun `a member gets no owner buttons and can only leave`() {
        Play.serverSends(OpenClanScreenPayload(data(role = "MEMBER")))
        assertEquals(emptyList<String>(), rowButtons("Brock"))
        Play.click("Renomear")
        Play.click("Aprimorar")
        // Without owner rights, rename and upgrade send nothing; the three requests from opening
        // are all there is.
        assertEquals(3, Play.sent.size)
        Play.click("Sair")
        Play.clickLast("Confirmar")
        assertEquals(listOf(LeaveClanPayload), Play.sent.drop(3))
    }

    @Test
    fun `the invites tab shows when each expires and accepts or declines`() {
        Play.serverSends(OpenClanScreenPayload(data(hasClan = false)))
        val now = System.currentTimeMillis()
        fun inv(id: String, expiresAt: Long) = ClanInviteEntry(id, "Clan $id", id.uppercase(), "<red>", expiresAt)
        Play.serverSends(SyncClanInvitesPayload(listOf(
            inv("c1", now + 90 * 60_000 + 30_000), inv("c2", now + 125_500), inv("c3", now + 42_500), inv("c4", now - 1),
        )))
        Play.click("Convites")
        val shown = Play.shown()
        for (s in listOf("[C1] CLAN C1", "EXPIRA EM 1H 30M", "EXPIRA EM 2M 5S", "EXPIRA EM 42S", "EXPIRA EM AGORA")) {
            assertTrue(s in shown, "$s in $shown")
        }
        Play.click("Aceitar")
        assertEquals(AcceptInvitePayload("c1"), Play.sent.last())
        Play.click("Recusar", 2)
        assertEquals(DeclineInvitePayload("c2"), Play.sent.last())
        // Invites are asked for once, on open. Opening the tab after the answer doesn't ask again.
        assertEquals(1, Play.sent.count { it == RequestClanInvitesPayload })
    }

    @Test
    fun `the ranking tab shows the leaderboard and the shop buys a booster only with the gold`() {
        Play.serverSends(OpenClanScreenPayload(data(gold = 100_000)))
        Play.click("Ranking")
        assertEquals(RequestClanLeaderboardPayload, Play.sent.last())
        Play.serverSends(SyncClanLeaderboardPayload(listOf(
            ClanLeaderboardEntry(1, "c7", "Omega", "OMG", "<red>", 8, 8, 2, false),
            ClanLeaderboardEntry(2, "c1", "Alpha", "ALP", "<yellow>", 3, 8, 1, true),
        )))
        val shown = Play.shown()
        for (s in listOf("2 CLAS", "[OMG] OMEGA", "8/8", "NV. 2", "[ALP] ALPHA", "3/8")) assertTrue(s in shown, "$s in $shown")
        Play.click("Loja")
        val sent = Play.sent.size
        Play.click("Comprar")
        // 100 000 gold is not enough for the booster, so only an error dialog shows and nothing is
        // sent.
        assertTrue("GOLD INSUFICIENTE!" in Play.shown())
        assertEquals(sent, Play.sent.size)
        Play.clickLast("OK")
        // A bare sync raises the gold to 200 000 in the open screen, which is then enough to buy.
        Play.serverSends(data(gold = 200_000))
        Play.click("Comprar")
        Play.clickLast("Confirmar")
        assertEquals(BuyClanBoosterPayload("exp"), Play.sent.last())
    }

    @Test
    fun `an action result shows its message and syncs again, and feedback goes to the chat`() {
        Play.serverSends(OpenClanScreenPayload(data()))
        // A failed result still shows its message upper-cased, stores it and asks for a fresh
        // sync.
        Play.serverSends(ClanActionResultPayload(false, "Jogador offline!"))
        assertTrue("JOGADOR OFFLINE!" in Play.shown())
        assertEquals(RequestClanSyncPayload, Play.sent.last())
        assertEquals("Jogador offline!", ClanClientData.lastActionMessage)
        Play.serverSends(ClanFeedbackPayload(class_2561.method_43470("Clã criado!")))
        assertEquals("Clã criado!", Play.chat.last())
    }

    @Test
    fun `permissions follow the role and need a clan`() {
        val all = listOf("INVITE_MEMBERS", "KICK_MEMBERS", "PROMOTE_MEMBERS", "DEMOTE_MEMBERS", "RENAME", "DISBAND",
            "UPGRADE_CLAN", "SET_TAG_COLOR", "TRANSFER_OWNERSHIP", "OTHER")
        fun allowed(role: String, hasClan: Boolean = true): List<String> {
            ClanClientData.hasClan = hasClan
            ClanClientData.selfRole = role
            return all.filter { ClanClientData.hasPermission(it) }
        }
        // An OWNER gets every listed permission except the unknown "OTHER"; an ADMIN gets only
        // invite and kick.
        assertEquals(all - "OTHER", allowed("OWNER"))
        assertEquals(listOf("INVITE_MEMBERS", "KICK_MEMBERS"), allowed("ADMIN"))
        assertEquals(emptyList<String>(), allowed("MEMBER"))
        // Without a clan no role grants anything.
        assertEquals(emptyList<String>(), allowed("OWNER", hasClan = false))
        assertFalse(ClanClientData.isOwner())
    }

    @Test
    fun `a cache is stale when never loaded or older than its ttl`() {
        // Right after the reset neither cache has been loaded, so both count as stale at any TTL.
        assertTrue(ClanClientData.isInvitesStale(30_000) && ClanClientData.isLeaderboardStale(30_000))
        ClanClientData.invitesLoadedAt = System.currentTimeMillis() - 10_000
        ClanClientData.leaderboardLoadedAt = System.currentTimeMillis() - 40_000
        // Loaded 10 s ago, invites are fresh for a 30 s TTL but stale for 5 s. The leaderboard,
        // loaded 40 s ago, is stale for 30 s.
        assertFalse(ClanClientData.isInvitesStale(30_000))
        assertTrue(ClanClientData.isLeaderboardStale(30_000))
        assertTrue(ClanClientData.isInvitesStale(5_000))
    }

    @Test
    fun `payloads keep their fields over the wire, member skins included`() {
        val skinned = ClanMemberEntry(UUID.randomUUID(), "Red", "MEMBER", true, "dGV4dHVyZXM=", "c2ln")
        // These values sit at the edges of what the codecs must carry: the largest Long, empty
        // strings, a negative expiry and a member's two skin strings.
        val s2c = listOf(
            OpenClanScreenPayload(data().copy(members = listOf(skinned), goldBalance = Long.MAX_VALUE)),
            SyncPlayerNamesPayload(listOf("Red", "")),
            SyncClanInvitesPayload(listOf(ClanInviteEntry("c1", "Alpha", "ALP", "<red>", -5))),
            ClanActionResultPayload(true, ""),
        )
        // Each payload is encoded and decoded in its own direction, and must come back equal.
        for (p in s2c) assertEquals(p, Network.wire(Network.Direction.S2C, p))
        val transfer = TransferOwnershipPayload(UUID.randomUUID())
        assertEquals(transfer, Network.wire(Network.Direction.C2S, transfer))
    }
}
