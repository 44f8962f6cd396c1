/*
 * Tests the claim map screen by feeding it server payloads and checking its drawing, its text and
 * the packets it sends in Play.sent. Before each test, the client gets a player at block (40,
 * -20), which is the middle of chunk (2, -2). It also gets a world with grass at y 62 over blocks
 * x 0..95 and z -48..-1, which gives the map terrain to sample. Map clicks are aimed from the
 * player dot, a white fill 5 px wide, at 20 px per chunk, so clickChunk takes offsets in chunks
 * from the player's chunk. Each test starts with no claim detail selected; select() opens the map,
 * clicks the player's chunk and answers with a detail.
 */
package com.veldanix.claim

import com.veldanix.claim.client.ClaimMapData
import com.veldanix.claim.client.ClaimMapScreen
import com.veldanix.claim.client.ClaimStyleKit
import com.veldanix.claim.common.AddClaimMemberPayload
import com.veldanix.claim.common.AdminSearchClaimsPayload
import com.veldanix.claim.common.BanClaimMemberPayload
import com.veldanix.claim.common.ChunkMapEntry
import com.veldanix.claim.common.ClaimActionResultPayload
import com.veldanix.claim.common.ClaimDetailData
import com.veldanix.claim.common.ClaimEntry
import com.veldanix.claim.common.ClaimMemberEntry
import com.veldanix.claim.common.ClaimPermissionEntry
import com.veldanix.claim.common.ClaimRankPermissions
import com.veldanix.claim.common.ClaimSettingEntry
import com.veldanix.claim.common.CreateSubdivisionPayload
import com.veldanix.claim.common.DeleteClaimPayload
import com.veldanix.claim.common.OpenBlockShopPayload
import com.veldanix.claim.common.OpenClaimScreenPayload
import com.veldanix.claim.common.RemoveClaimMemberPayload
import com.veldanix.claim.common.RenameClaimPayload
import com.veldanix.claim.common.RequestChunkMapPayload
import com.veldanix.claim.common.RequestClaimDetailByChunkPayload
import com.veldanix.claim.common.RequestClaimDetailByIdPayload
import com.veldanix.claim.common.RequestRefreshPayload
import com.veldanix.claim.common.ResizeClaimPayload
import com.veldanix.claim.common.SetClaimMemberRankPayload
import com.veldanix.claim.common.SetClaimSpawnPayload
import com.veldanix.claim.common.SyncChunkMapPayload
import com.veldanix.claim.common.SyncClaimDetailPayload
import com.veldanix.claim.common.TeleportClaimPayload
import com.veldanix.claim.common.ToggleClaimPermissionPayload
import com.veldanix.claim.common.ToggleClaimSettingPayload
import com.veldanix.claim.common.TransferClaimToClanPayload
import com.veldanix.test.Play
import java.util.UUID
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_638
import net.minecraft.class_746
import net.minecraft.class_8710
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ClaimTest {
    /**
     * A fixed UUID keeps id stable. Most payloads carry it as the string id, but
     * DeleteClaimPayload takes the UUID itself.
     */
    private val home = UUID.fromString("00000000-0000-0000-0000-0000000000a1")
    private val id = home.toString()
    /** Chunks 2..3 x -2..-2 in blocks. */
    private val claim = ClaimEntry(home, "Casa", "BASIC", "Ana", 32, -32, 63, -17, "world", true, 0, 1, 0, 0, 0)
    /** Chunks 10..11 x 4..5 in blocks. */
    private val farm = ClaimEntry(UUID.randomUUID(), "Fazenda", "BASIC", "Ana", 160, 64, 191, 95, "world", true, 0, 0, 0, 0, 0)

    /**
     * With canAdmin set, the panel offers an extra "Admin" button. Bia is the one member, ranked
     * BUILDER. Of the BUILDER permissions, "build" has its last flag true and can be toggled,
     * while "enter" has it false and shows as fixed.
     */
    private fun detail(canAdmin: Boolean = false) = ClaimDetailData(
        id, "Casa", "BASIC", "Ana", UUID.randomUUID().toString(), "world", 32, -32, 63, -17, true,
        emptyList(), listOf("Bia"), emptyList(), emptyList(), emptyList(), false, true, "2024-05-01T10:30",
        listOf(ClaimMemberEntry("u-bia", "Bia", "BUILDER")),
        listOf(
            ClaimRankPermissions(
                "BUILDER", "Confiável", listOf(
                    ClaimPermissionEntry("build", "Construir", true, "minecraft:stone", true),
                    ClaimPermissionEntry("enter", "Entrar", true, "minecraft:oak_door", false),
                ),
            ),
        ),
        listOf(ClaimSettingEntry("pvp", "PvP", false, true)),
        canAdmin = canAdmin,
    )

    /**
     * State 1 is drawn with CHUNK_OWN_FILL. The state 2 entry at (5, -2) is the one
     * CHUNK_OTHER_FILL chunk in the first test.
     */
    private fun owned(x: Int, z: Int, state: Int = 1) = ChunkMapEntry(x, z, state, "Ana", "Casa", id)

    private val shown get() = Play.shown()

    private fun fills(color: Int) = Play.render().ops.filterIsInstance<class_332.Fill>().filter { it.color == color }

    /** Clicks the middle of the chunk [dx], [dz] chunks from the player's, placed by the player dot (20 px chunks). */
    private fun clickChunk(dx: Int, dz: Int) {
        // x1 + 2 is the centre of the 5 px dot, which sits at the centre of the player's chunk.
        // Whole steps of 20 px then land on the centres of the neighbouring chunks.
        val dot = fills(-1).single { it.x2 - it.x1 == 5 }
        Play.clickAt(dot.x1 + 2 + dx * 20, dot.y1 + 2 + dz * 20)
    }

    private fun sentSince(before: Int): List<class_8710> = Play.sent.drop(before)

    /** Opens the map with the player at chunk (2, -2), owning chunks (2, -2), (3, -2) and (2, -1). */
    private fun open() {
        // The three numbers give "512/600 BL": 500 + 100 = 600 blocks in total and 512 in use.
        // They also give "DISPONIVEIS: 88 BL" (600 − 512).
        Play.serverSends(OpenClaimScreenPayload(500, 100, 512, listOf(claim, farm)))
        Play.serverSends(SyncChunkMapPayload(2, -2, listOf(owned(2, -2), owned(3, -2), owned(2, -1), owned(5, -2, 2))))
    }

    /** Opens the map and selects the claim at the player's chunk, as the server answers. */
    private fun select(detail: ClaimDetailData = detail()) {
        open()
        clickChunk(0, 0)
        Play.serverSends(SyncClaimDetailPayload(detail))
    }

    @BeforeEach
    fun start() {
        Play.client()
        val client = class_310.method_1551()
        client.field_1724 = class_746(UUID.randomUUID()).apply { x = 40.0; z = -20.0 }
        client.field_1687 = class_638().apply {
            // Grass covers chunks 0..5 by -3..-1. The map still has columns with no blocks, which
            // sample as air.
            for (x in 0 until 96) for (z in -48 until 0) blocks[class_2338(x, 62, z)] = class_2246.field_10219.method_9564()
        }
        // Cleared so a detail from the previous test can't fill the panel.
        ClaimMapData.claimDetail = null
    }

    @Test
    fun `the open payload opens the map, which asks for the chunks and draws the owned ones on the sampled terrain`() {
        open()
        assertTrue(Play.screen is ClaimMapScreen)
        // Opening asks for the chunks around the player's chunk (40 and -20 lie in chunk 2, -2)
        // with 20 as the third field, then for a refresh.
        assertEquals(listOf(RequestChunkMapPayload(2, -2, 20), RequestRefreshPayload), Play.sent)
        assertEquals(listOf(claim, farm), ClaimMapData.claims)
        assertTrue("512/600 BL" in shown, shown)
        assertEquals(3, fills(ClaimStyleKit.CHUNK_OWN_FILL).size)
        assertEquals(1, fills(ClaimStyleKit.CHUNK_OTHER_FILL).size)
        // The terrain may still be loading, so the test renders up to 1000 frames until the
        // loading label is gone.
        repeat(1000) { if ("CARREGANDO..." in shown) Play.render() }
        val terrain = class_310.method_1551().field_1764.textures.values.single().method_4525()!!.pixels.toSet()
        // grass (74, 164, 54) at y 62 and the air of empty columns, as ABGR
        assertTrue(0xFF36A44A.toInt() in terrain && 0xFF000000.toInt() in terrain)
    }

    @Test
    fun `a claimed chunk asks for its detail, which fills the side panel, and a free chunk is free area`() {
        open()
        clickChunk(1, 0)
        // One chunk right of the player is chunk (3, -2), owned, so its detail is asked for by
        // chunk.
        assertEquals(RequestClaimDetailByChunkPayload(3, -2), Play.sent.last())
        Play.serverSends(SyncClaimDetailPayload(detail()))
        for (s in listOf("CASA", "DONO: ANA", "512 BLOCOS", "32,-32 -> 63,-17", "RENOMEAR")) assertTrue(s in shown, "$s in $shown")
        // Three chunks below is (2, 1), which nobody owns. Clicking it shows free area, hides the
        // claim actions and clears the stored detail.
        clickChunk(0, 3)
        assertTrue("AREA LIVRE" in shown && "RENOMEAR" !in shown, shown)
        assertNull(ClaimMapData.claimDetail)
    }

    @Test
    fun `the claim actions of the panel send their payloads`() {
        select()
        val before = Play.sent.size
        Play.click("Renomear"); Play.type("Nova Casa"); Play.click("Confirmar")
        Play.click("Teleportar para Claim")
        Play.click("Definir Spawn da Claim")
        // Transferring and abandoning both need a "Confirmar"; abandon first asks about the claim
        // by name.
        Play.click("Transferir para o Clan"); Play.click("Confirmar")
        Play.click("Abandonar Claim")
        assertTrue("ABANDONAR CASA?" in shown)
        Play.click("Confirmar")
        assertEquals(
            listOf(
                RenameClaimPayload(id, "Nova Casa"), TeleportClaimPayload(id), SetClaimSpawnPayload(id),
                TransferClaimToClanPayload(id), DeleteClaimPayload(home),
            ),
            sentSince(before),
        )
    }

    @Test
    fun `resizing and subdividing take two chunks in either order and send block bounds`() {
        select()
        Play.click("Redimensionar")
        // The second corner is 3 right and 1 down, chunk (5, -1). The chunk range 2..5 by -2..-1
        // becomes blocks 32..95 by -32..-1, each chunk covering 16 blocks (5 × 16 + 15 = 95).
        clickChunk(0, 0); clickChunk(3, 1)
        Play.click("Confirmar")
        assertEquals(ResizeClaimPayload(id, 32, -32, 95, -1), Play.sent.last())
        // After the resize the claim is selected again, and the detail is answered again before
        // the subdivision starts.
        clickChunk(0, 0)
        Play.serverSends(SyncClaimDetailPayload(detail()))
        Play.click("+ Subdivisao")
        // The corners are clicked in reverse order, (3, -1) and then (2, -2), but the bounds still
        // come out lowest first: 32, -32 to 63, -1. The name is left empty.
        clickChunk(1, 1); clickChunk(0, 0)
        Play.click("Confirmar")
        assertEquals(CreateSubdivisionPayload(id, 32, -32, 63, -1, ""), Play.sent.last())
    }

    @Test
    fun `members, permissions and settings are managed from their tabs`() {
        select()
        val before = Play.sent.size
        Play.click("Membros")
        Play.click("+ Membro"); Play.type("Caio"); Play.click("Confirmar")
        Play.click("Banir"); Play.type("Duda"); Play.click("Confirmar")
        // The "Baús" rank button sends CONTAINER for Bia's member id. A new member gets BUILDER.
        Play.click("Cargo"); Play.click("Baús")
        Play.click("Remover"); Play.click("Confirmar")
        Play.click("Perm.")
        Play.click("Construir")
        // "Entrar" has its last flag false, so clicking it only shows the fixed notice and sends
        // nothing. That is why one toggle appears in the expected list.
        Play.click("Entrar")
        assertTrue("PERMISSAO FIXA" in shown)
        Play.click("Config"); Play.click("PvP")
        assertEquals(
            listOf(
                AddClaimMemberPayload(id, "Caio", "BUILDER"), BanClaimMemberPayload(id, "Duda"),
                SetClaimMemberRankPayload(id, "u-bia", "CONTAINER"), RemoveClaimMemberPayload(id, "u-bia"),
                ToggleClaimPermissionPayload(id, "BUILDER", "build"), ToggleClaimSettingPayload(id, "pvp"),
            ),
            sentSince(before),
        )
    }

    @Test
    fun `a click on a permission row of the first rank, drawn when the selected one is missing, toggles it`() {
        val manage = ClaimPermissionEntry("manage", "Gerenciar", true, "minecraft:stone", true)
        // The panel's selected rank is BUILDER, which this detail lacks, so the screen falls back
        // to the first rank, MANAGER.
        select(detail().copy(rankPermissions = listOf(
            ClaimRankPermissions("MANAGER", "Gerente", listOf(manage)), ClaimRankPermissions("ACCESSOR", "Acesso", emptyList()),
        )))
        Play.click("Perm."); Play.click("Gerenciar")
        assertEquals(ToggleClaimPermissionPayload(id, "MANAGER", "manage"), Play.sent.last())
    }

    @Test
    fun `Mover stays on until clicked again and a left-drag then pans the map instead of clicking a chunk`() {
        open()
        Play.click("Mover")
        val dot = fills(-1).single { it.x2 - it.x1 == 5 }
        val (x, y) = dot.x1.toDouble() to dot.y1.toDouble()
        // Press, drag 40 px right and release with the left button. In move mode the map pans by
        // that much instead of selecting a chunk.
        Play.screen!!.apply { method_25402(x, y, 0); method_25403(x + 40, y, 0, 40.0, 0.0); method_25406(x + 40, y, 0) }
        assertEquals(dot.x1 + 40, fills(-1).single { it.x2 - it.x1 == 5 }.x1)
        assertTrue("MOVER..." in shown && Play.sent.none { it is RequestClaimDetailByChunkPayload }, shown)
        // Move mode stays on after the drag and ends only when its button, now labelled
        // "Mover...", is clicked again.
        Play.click("Mover...")
        assertTrue("MOVER" in shown.lines())
    }

    @Test
    fun `an empty name sends nothing and keeps the input open`() {
        select()
        val before = Play.sent.size
        Play.click("Membros")
        // A name of spaces counts as empty: nothing is sent and the input dialog stays open.
        Play.click("+ Membro"); Play.type("   "); Play.click("Confirmar")
        assertEquals(emptyList<class_8710>(), sentSince(before))
        assertTrue("ADICIONAR MEMBRO" in shown)
    }

    @Test
    fun `my claims list centres the map on a claim, opens the block shop and shows the free blocks`() {
        open()
        Play.click("Minhas Claims")
        assertTrue("DISPONIVEIS: 88 BL" in shown, shown)
        Play.click("+ Comprar Blocos")
        // The block shop request is a payload with no fields, so it is compared as a single value.
        assertEquals(OpenBlockShopPayload, Play.sent.last())
        Play.click("Fazenda")
        assertEquals(RequestClaimDetailByIdPayload(farm.id.toString()), Play.sent.last())
        // The dot's centre is x1 + 2, and half a chunk is 10 px, so dot.x1 − 8 is the left (and
        // top) edge of the player's chunk. Offsets from there divided by 20 count whole chunks.
        val dot = fills(-1).single { it.x2 - it.x1 == 5 }
        val centre = fills(ClaimStyleKit.CHUNK_SEL_FILL).single()
        // the selected centre chunk (10, 4) is 8 chunks right of and 6 below the player's
        assertEquals(listOf(8L, 6L), listOf(centre.x1 - (dot.x1 - 8), centre.y1 - (dot.y1 - 8)).map { Math.round(it / 20.0) })
    }

    @Test
    fun `the map asks for the chunks around a claim picked from the list and around where a pan stops`() {
        open()
        Play.click("Minhas Claims")
        Play.click("Fazenda")
        // Picking a claim from the list sends the chunk request around its chunk (10, 4) and then
        // the detail request, so the chunk request is second to last.
        assertEquals(RequestChunkMapPayload(10, 4, 20), Play.sent[Play.sent.size - 2])
        val dot = fills(-1).single { it.x2 - it.x1 == 5 }
        val (x, y) = dot.x1.toDouble() to dot.y1.toDouble()
        // A right-button drag pans without move mode. On release, 40 px (two chunks) to the right
        // moves the centre from 10 to 8, and the map asks for chunks around (8, 4).
        Play.screen!!.apply { method_25402(x, y, 1); method_25403(x + 40, y, 1, 40.0, 0.0); method_25406(x + 40, y, 1) }
        assertEquals(RequestChunkMapPayload(8, 4, 20), Play.sent.last())
    }

    @Test
    fun `in my claims list the hidden side panel takes neither a click nor the wheel on the right of a card`() {
        select()
        Play.click("Minhas Claims")
        // "(160,64)" lies on the right of the Fazenda card, where the hidden panel would sit. The
        // click still reaches the card and requests Fazenda's detail.
        Play.click("(160,64)")
        assertEquals(RequestClaimDetailByIdPayload(farm.id.toString()), Play.sent.last())
        Play.click("Minhas Claims")
        Play.serverSends(OpenClaimScreenPayload(500, 100, 512, List(7) { claim.copy(name = "Claim $it") }))
        val at = Play.find("(32,-32)")
        // A scroll of -1 over a card on the right scrolls the list instead of the hidden panel, so
        // Claim 0 scrolls out and Claim 6 comes in.
        Play.screen!!.method_25401(at.x.toDouble(), at.y.toDouble(), 0.0, -1.0)
        assertTrue("CLAIM 0" !in shown && "CLAIM 6" in shown, shown)
    }

    @Test
    fun `admin search is there only when the claim allows it`() {
        select()
        val admins = { Play.render().texts.count { it.text == "Admin" } }
        assertEquals(2, admins()) // the legend and the map filter
        select(detail(canAdmin = true))
        assertEquals(3, admins())
        // The 2 picks the second "Admin" text on screen.
        Play.click("Admin", 2)
        Play.click("Buscar Claims"); Play.type("ana"); Play.click("Confirmar")
        assertEquals(AdminSearchClaimsPayload("ana"), Play.sent.last())
    }

    @Test
    fun `an action result shows its toast and chat message and refreshes`() {
        select()
        val before = Play.sent.size
        Play.serverSends(ClaimActionResultPayload(true, "Claim renomeada"))
        assertTrue("CLAIM RENOMEADA" in shown)
        // A successful result goes to the chat as its message prefixed with §a.
        assertEquals("§aClaim renomeada", class_310.method_1551().field_1705.method_1743().messages.last().string)
        assertEquals(
            listOf(RequestRefreshPayload, RequestChunkMapPayload(2, -2, 20), RequestClaimDetailByIdPayload(id)),
            sentSince(before),
        )
    }

    @Test
    fun `chunk keys keep negative coordinates apart and the chunk map codec carries all fields`() {
        val entries = listOf(
            ChunkMapEntry(-3, 7, 5, "Bia", "Vila", "c1", "CLAN", "k1", "Lobos", "LB", -48, 112, -33, 127, "SUBDIVISION"),
            ChunkMapEntry(7, -3, 3, "Admin", "Spawn", "c2"),
            ChunkMapEntry(-1, -1, 2, "Caio", "", "c3"),
        )
        open()
        // The entry at (-3, 7) has every optional field set. The map data keeps all three entries
        // as sent.
        Play.serverSends(SyncChunkMapPayload(-1, -1, entries))
        assertEquals(entries, ClaimMapData.mapEntries)
        // (-3, 7) and (7, -3) share their numbers with swapped signs and order. A lookup still
        // finds each under its own key, and (0, -1), never sent, gives null.
        assertEquals(entries, listOf(ClaimMapData.getChunk(-3, 7), ClaimMapData.getChunk(7, -3), ClaimMapData.getChunk(-1, -1)))
        assertNull(ClaimMapData.getChunk(0, -1))
    }

    @Test
    fun `a point on the map is in the chunk under it, left and above the origin too`() {
        // At block (-8, -8) the player stands in the middle of chunk (-1, -1), so the map covers
        // both sides of the origin.
        class_310.method_1551().field_1724!!.apply { x = -8.0; z = -8.0 }
        open()
        val dot = fills(-1).single { it.x2 - it.x1 == 5 }
        val (left, top) = dot.x1 - 8 to dot.y1 - 8
        // Five pixels above and left of the corner of the player's chunk is chunk (-2, -2); one
        // pixel inside is (-1, -1). Render places the mouse there, and the hover label names the
        // chunk under it.
        assertTrue("CHUNK -2, -2" in Play.render(left - 5, top - 5).texts.joinToString { it.text.uppercase() })
        assertTrue("CHUNK -1, -1" in Play.render(left + 1, top + 1).texts.joinToString { it.text.uppercase() })
    }

    @Test
    fun `available blocks never go below zero and numbers are grouped with dots`() {
        // 100 + 0 blocks with 150 in use would leave -50 available. The value is held at 0.
        ClaimMapData.updateBlocks(100, 0, 150, emptyList())
        assertEquals(0, ClaimMapData.availableBlocks)
        assertEquals("1.234.567", ClaimStyleKit.fmtNum(1234567))
    }
}
