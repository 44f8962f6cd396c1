/*
 * Exercises the Block Hunt client end to end through the Play harness. Payloads the server would
 * send are injected with Play.serverSends, and screens are driven by clicks and typed characters.
 * Results are read from the open screen, Play.sent, Play.chat, Play.joined and the HUD frame.
 * start() clears BlockHuntClientData and BlockHuntClientPropManager and checks that the client
 * entrypoint loaded. Each test therefore begins with no HUD, no props and the info screen still to
 * be shown.
 */
package com.veldanix.blockhunt

import com.veldanix.blockhunt.client.BlockHuntClientData
import com.veldanix.blockhunt.client.BlockHuntClientPropManager
import com.veldanix.blockhunt.client.BlockHuntInfoScreen
import com.veldanix.blockhunt.client.BlockHuntPropSelectScreen
import com.veldanix.blockhunt.client.BlockHuntSpectatorScreen
import com.veldanix.blockhunt.common.payloads.BlockHuntAimFeedbackPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntClearClientStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntClientProtocolDto
import com.veldanix.blockhunt.common.payloads.BlockHuntClientProtocolPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntClientReadyPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntClientSettingsPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntHitFeedbackPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntHitFeedbackType
import com.veldanix.blockhunt.common.payloads.BlockHuntHudDto
import com.veldanix.blockhunt.common.payloads.BlockHuntHudStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntMessagePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntOpenPropMenuPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntOpenSpectatorPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPhase
import com.veldanix.blockhunt.common.payloads.BlockHuntPhaseUpdatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropCategoryDto
import com.veldanix.blockhunt.common.payloads.BlockHuntPropDeniedPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropDto
import com.veldanix.blockhunt.common.payloads.BlockHuntPropKind
import com.veldanix.blockhunt.common.payloads.BlockHuntPropOptionsPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropRemovePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropSelectedPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateDto
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateSyncPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntRequestPropMenuPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntRequestSpectatorTargetPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntRole
import com.veldanix.blockhunt.common.payloads.BlockHuntRoleUpdatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntScannerHintDto
import com.veldanix.blockhunt.common.payloads.BlockHuntScannerResultPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntSelectPropPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntSolidifyState
import com.veldanix.blockhunt.common.payloads.BlockHuntSolidifyStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntSpectatorPlayerDto
import com.veldanix.blockhunt.common.payloads.BlockHuntSpectatorStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntTauntFeedbackPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntUseScannerPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntUseTauntPayload
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_634
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BlockHuntTest {
    /**
     * The exact handshake expected on join. It also stays the only entry in Play.sent after a
     * clear.
     */
    private val ready = BlockHuntClientReadyPayload(BlockHuntClientProtocolDto(2, "1.0.0", 15))

    /**
     * The id gets the "minecraft:" prefix and the display name has spaces for underscores, which
     * is why clicks use "oak planks" or "gold block".
     */
    private fun prop(id: String, cat: String, locked: Boolean = false, fav: Boolean = false) = BlockHuntPropDto(
        "minecraft:$id", id.replace('_', ' '), cat, BlockHuntPropKind.VANILLA_BLOCK, "", locked, "", fav, false,
    )

    /**
     * Arena "arena1", current prop oak_planks and 45 seconds, shown as "Tempo: 45s". Stone is a
     * favourite and gold_block is locked.
     */
    private val menu = BlockHuntOpenPropMenuPayload(
        "arena1", "minecraft:oak_planks", 45,
        listOf(BlockHuntPropCategoryDto("wood", "Madeira"), BlockHuntPropCategoryDto("stone", "Pedra")),
        listOf(prop("oak_planks", "wood"), prop("stone", "stone", fav = true), prop("gold_block", "stone", locked = true)),
    )

    /**
     * The 42, 5, 2 and 3 show as "Tempo: 42s", "Hiders: 5  Seekers: 2" and "Taunt: 3s". The 7
     * shows as "Scanner: 7s" once the role is seeker.
     */
    private fun hud(role: BlockHuntRole = BlockHuntRole.HIDER, progress: Float = 0.5f) = BlockHuntHudStatePayload(
        BlockHuntHudDto(BlockHuntPhase.HIDING, role, 42, 5, 2, "minecraft:stone", BlockHuntSolidifyState.MOVING, progress, 3, 7, 0, ""),
    )

    private fun player(name: String, role: BlockHuntRole, alive: Boolean = true) =
        BlockHuntSpectatorPlayerDto(UUID.randomUUID(), name, role, alive, false)

    /**
     * The UUID comes from the name bytes, so two calls with the same name give the same uuid,
     * which the pruning test relies on.
     */
    private fun propState(name: String, visible: Boolean = true) = BlockHuntPropStateDto(
        UUID.nameUUIDFromBytes(name.toByteArray()), name, "minecraft:stone", BlockHuntPropKind.VANILLA_BLOCK, "",
        1.0, 2.0, 3.0, 0f, 0f, BlockHuntSolidifyState.SOLID, visible,
    )

    /**
     * Reads the HUD frame, as opposed to Play.render(), which is used for screens.
     */
    private fun frame(): String = Play.frame().texts.joinToString("\n") { it.text }

    /**
     * Upper-cases each expected string before matching, so callers can pass labels in their shown
     * casing.
     */
    private fun shows(vararg s: String) = Play.shown().let { shown -> s.forEach { assertTrue(it.uppercase() in shown, "$it in $shown") } }

    private fun openMenu() {
        Play.serverSends(menu)
        // The info screen appears only the first time, so this step is skipped once it has been
        // dismissed.
        if (Play.screen is BlockHuntInfoScreen) Play.click("Continuar")
    }

    @BeforeEach
    fun start() {
        BlockHuntClientData.clear()
        BlockHuntClientPropManager.clear()
        assertTrue("com.veldanix.blockhunt.client.BlockHuntClient" in Play.client())
    }

    @Test
    fun `joining sends CLIENT_READY with the protocol and the mod version, and CLIENT_PROTOCOL is stored`() {
        // Joining sends the ready payload exactly once.
        assertEquals(listOf(ready), Play.joined)
        Play.serverSends(BlockHuntClientProtocolPayload(BlockHuntClientProtocolDto(2, "srv", 7), true, "ok"))
        assertEquals(BlockHuntClientProtocolDto(2, "srv", 7), BlockHuntClientData.protocol)
        assertTrue(BlockHuntClientData.protocolAccepted)
        assertEquals("ok", BlockHuntClientData.protocolMessage)
    }

    @Test
    fun `the prop menu follows the info screen once, a locked prop cannot be chosen, Escolher sends the prop`() {
        Play.serverSends(menu)
        // The first menu payload opens the info screen, not the prop list.
        assertTrue(Play.screen is BlockHuntInfoScreen)
        Play.click("Continuar")
        assertTrue(Play.screen is BlockHuntPropSelectScreen)
        shows("Arena: arena1", "Atual: oak_planks", "Tempo: 45s")
        Play.click("gold block")
        Play.click("Escolher")
        // Choosing a locked prop and pressing Escolher sends nothing.
        assertTrue(Play.sent.isEmpty())
        Play.click("oak planks")
        Play.click("Escolher")
        assertEquals(listOf(BlockHuntSelectPropPayload("minecraft:oak_planks")), Play.sent)
        assertNull(Play.screen)
        Play.serverSends(menu)
        // After a selection, the next menu opens the prop list directly because the info screen
        // was already seen.
        assertTrue(Play.screen is BlockHuntPropSelectScreen)
    }

    @Test
    fun `the info, prop and spectator screens dim the world once, under their panel`() {
        // Collects the positions of full-width fills starting at the origin. Index 0 alone means
        // one dimming fill drawn before the panel.
        fun dims(): List<Int> = Play.render().ops.withIndex()
            .filter { (_, op) -> op is class_332.Fill && op.x1 == 0 && op.y1 == 0 && op.x2 == Play.screen!!.field_22789 }
            .map { it.index }
        Play.serverSends(menu)
        assertEquals(listOf(0), dims())
        Play.click("Continuar")
        assertEquals(listOf(0), dims())
        Play.serverSends(BlockHuntOpenSpectatorPayload(listOf(player("Ana", BlockHuntRole.HIDER))))
        assertEquals(listOf(0), dims())
    }

    @Test
    fun `Aleatorio picks an unlocked prop among those shown, replies go to the chat, options refresh the menu`() {
        openMenu()
        "sto".forEach { Play.screen!!.method_25400(it, 0) }
        Play.click("Aleatório")
        assertEquals(listOf(BlockHuntSelectPropPayload("minecraft:stone")), Play.sent)
        Play.serverSends(BlockHuntPropSelectedPayload("minecraft:stone", "Pedra"))
        Play.serverSends(BlockHuntPropDeniedPayload("minecraft:gold_block", "Só VIP"))
        // A selection confirmation goes to the chat as "Prop selecionado: " plus its name, and a
        // denial reason goes to the chat as is.
        assertEquals(listOf("Prop selecionado: Pedra", "Só VIP"), Play.chat)
        // The selected prop id is remembered as the current prop.
        assertEquals("minecraft:stone", BlockHuntClientData.currentProp)
        openMenu()
        // An options payload replaces the prop list of the open menu, so oak planks disappears.
        Play.serverSends(BlockHuntPropOptionsPayload(menu.categories, listOf(prop("glass", "wood"))))
        shows("glass")
        assertFalse("OAK PLANKS" in Play.shown())
    }

    @Test
    fun `the HUD draws the state, role, solidify progress and feedback`() {
        // Nothing is drawn before the first HUD payload.
        assertEquals("", frame())
        Play.serverSends(hud())
        val shown = frame()
        for (s in listOf("Fase: HIDING", "Tempo: 42s", "Hiders: 5  Seekers: 2", "ESCONDIDO", "Prop: stone", "Taunt: 3s")) {
            assertTrue(s in shown, "$s in $shown")
        }
        // The solidify bar starts at x 22 and is 118 wide when full. Progress 0.5 ends it at 22 +
        // 59 = 81, and 1f ends it at 140.
        assertTrue(class_332.Fill(22, 126, 81, 130, 0xFF43D17A.toInt()) in Play.frame().ops)
        Play.serverSends(BlockHuntSolidifyStatePayload(BlockHuntSolidifyState.SOLID, 1f, "Sólido"))
        assertTrue(class_332.Fill(22, 126, 140, 130, 0xFF43D17A.toInt()) in Play.frame().ops)
        // The solidify message becomes the HUD's quick message.
        assertEquals("Sólido", BlockHuntClientData.hud!!.quickMessage)
        Play.serverSends(BlockHuntPhaseUpdatePayload(BlockHuntPhase.SEEKING, 30))
        assertEquals(BlockHuntPhase.SEEKING, BlockHuntClientData.phase)
        Play.serverSends(BlockHuntHitFeedbackPayload(BlockHuntHitFeedbackType.HIT, "Bob", "Acertou Bob"))
        Play.serverSends(BlockHuntAimFeedbackPayload(true, "Mira suspeita", 2000))
        Play.serverSends(BlockHuntTauntFeedbackPayload("Ana", "Ana provocou", "taunt", 5))
        Play.serverSends(BlockHuntRoleUpdatePayload(BlockHuntRole.SEEKER, "Agora você caça"))
        val feedback = frame()
        for (s in listOf("Acertou Bob", "Mira suspeita", "Ana provocou", "Nova função!")) assertTrue(s in feedback, "$s in $feedback")
        // A role change shows "Nova função!" on the HUD and puts its message in the chat.
        assertEquals(listOf("Agora você caça"), Play.chat)
        Play.serverSends(hud(BlockHuntRole.SEEKER))
        Play.serverSends(BlockHuntScannerResultPayload(BlockHuntScannerHintDto("Quente", "perto", "acima", 9)))
        // The scanner hint shows its first two parts joined by a space.
        assertTrue("CAÇADOR" in frame() && "Scanner: 7s" in frame() && "Quente perto" in frame())
    }

    @Test
    fun `a phase update redraws the HUD's phase and time`() {
        Play.serverSends(hud())
        Play.serverSends(BlockHuntPhaseUpdatePayload(BlockHuntPhase.SEEKING, 25))
        val shown = frame()
        // A phase update rewrites the phase and time of the HUD already held.
        assertTrue("Fase: SEEKING" in shown && "Tempo: 25s" in shown, shown)
    }

    @Test
    fun `the spectator screen filters by role and asks for the next or previous target`() {
        Play.serverSends(BlockHuntOpenSpectatorPayload(listOf(player("Ana", BlockHuntRole.HIDER), player("Bob", BlockHuntRole.SEEKER), player("Cid", BlockHuntRole.HIDER, alive = false))))
        assertTrue(Play.screen is BlockHuntSpectatorScreen)
        val shown = Play.shown()
        // The list starts on the hiders filter and includes eliminated hiders.
        assertTrue("ANA" in shown && "CID" in shown && "BOB" !in shown, shown)
        // The second widget labelled "Seekers" is clicked.
        Play.click("Seekers", 1)
        assertTrue("BOB" in Play.shown() && "ANA" !in Play.shown())
        Play.click("Todos")
        shows("Ana", "Bob", "Cid", "eliminado")
        Play.click("Próximo")
        Play.click("Anterior")
        // Próximo asks for the next target (true) and Anterior for the previous one (false).
        assertEquals(listOf(BlockHuntRequestSpectatorTargetPayload(true), BlockHuntRequestSpectatorTargetPayload(false)), Play.sent)
        Play.serverSends(BlockHuntSpectatorStatePayload(listOf(player("Dan", BlockHuntRole.SEEKER))))
        shows("Dan")
        // A state payload replaces the player list instead of merging into it.
        assertFalse("ANA" in Play.shown())
    }

    @Test
    fun `props of other players sync and go, CLEAR and a disconnect clear all state`() {
        val (a, b) = propState("a") to propState("b")
        Play.serverSends(BlockHuntPropStateSyncPayload(listOf(a, b)))
        assertEquals(a, BlockHuntClientPropManager.getRenderable(a.uuid))
        // Syncing a prop as not visible removes it.
        Play.serverSends(BlockHuntPropStateSyncPayload(listOf(b.copy(visible = false))))
        // Removing an unknown UUID changes nothing.
        Play.serverSends(BlockHuntPropRemovePayload(UUID.randomUUID()))
        assertEquals(setOf(a.uuid), BlockHuntClientData.props.keys)
        Play.serverSends(BlockHuntPropRemovePayload(a.uuid))
        assertTrue(BlockHuntClientData.props.isEmpty())
        Play.serverSends(hud())
        Play.serverSends(BlockHuntPropStateSyncPayload(listOf(a)))
        openMenu()
        Play.serverSends(BlockHuntClearClientStatePayload)
        // CLEAR closes the open screen and drops the HUD and the props. It also re-arms the
        // one-time info screen.
        assertNull(Play.screen)
        assertNull(BlockHuntClientData.hud)
        assertTrue(BlockHuntClientData.props.isEmpty() && BlockHuntClientData.showInfoOnce)
        // Clearing sends nothing, so only the join's ready payload is present.
        assertEquals(listOf(ready), Play.sent)
        Play.serverSends(hud())
        Play.serverSends(BlockHuntPropStateSyncPayload(listOf(a)))
        // A disconnect clears the HUD and props just as CLEAR does.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(class_634(), class_310.method_1551())
        assertNull(BlockHuntClientData.hud)
        assertTrue(BlockHuntClientData.props.isEmpty())
    }

    @Test
    fun `tabs and search filter the props, Favoritos keeps the last category`() {
        openMenu()
        Play.click("Pedra")
        // Favourites are marked with a leading "* ".
        shows("* stone", "gold block")
        assertFalse("OAK PLANKS" in Play.shown())
        Play.click("Favoritos")
        shows("* stone")
        // Favoritos filters within the last chosen category, so only stone from Pedra remains.
        assertFalse("GOLD BLOCK" in Play.shown())
        Play.click("Madeira")
        Play.click("Favoritos")
        // Madeira has no favourite, so the empty-list text appears.
        shows("Nenhum prop")
        Play.click("Todos")
        "gold".forEach { Play.screen!!.method_25400(it, 0) }
        Play.screen!!.method_25400('!', 0)
        // The '!' is not added to the search. This is why four presses of key 259 below empty the
        // field back to the "Buscar..." placeholder.
        shows("gold block", "gold")
        repeat(4) { Play.screen!!.method_25404(259, 0, 0) }
        shows("oak planks", "* stone", "gold block", "Buscar...")
    }

    @Test
    fun `HUD feedback expires on its timer and stale props are pruned`() {
        Play.serverSends(hud())
        Play.serverSends(BlockHuntPropStateSyncPayload(listOf(propState("a"))))
        Play.serverSends(BlockHuntHitFeedbackPayload(BlockHuntHitFeedbackType.MISS, "Bob", "Errou"))
        Play.serverSends(BlockHuntTauntFeedbackPayload("Ana", "Ana provocou", "taunt", 5))
        Play.serverSends(BlockHuntPropSelectedPayload("minecraft:stone", "Pedra"))
        assertTrue("Errou" in frame() && "Ana provocou" in frame() && "Prop atualizado" in frame())
        val now = System.currentTimeMillis()
        with(BlockHuntClientData) {
            // Moves each timestamp just past 1.5 s, 1.8 s and 0.9 s ago so that feedback has
            // expired by the next frame.
            lastHitAt = now - 1501
            tauntAt = now - 1801
            propSelectedAt = now - 901
        }
        // Aim feedback with a duration of 0 is not drawn at all.
        Play.serverSends(BlockHuntAimFeedbackPayload(true, "Mira", 0))
        val later = frame()
        for (s in listOf("Errou", "Ana provocou", "Prop atualizado", "Mira")) assertFalse(s in later, "$s in $later")
        // Expired feedback does not remove props; the prop stays until pruneStale(-1) clears it.
        assertNotNull(BlockHuntClientPropManager.getRenderable(propState("a").uuid))
        BlockHuntClientPropManager.pruneStale(-1)
        assertTrue(BlockHuntClientData.props.isEmpty())
    }

    @Test
    fun `every payload crosses the wire unchanged, through its action tag`() {
        val s2c = listOf(
            BlockHuntClientProtocolPayload(BlockHuntClientProtocolDto(2, "v", 1), false, "m"), menu,
            BlockHuntPropOptionsPayload(menu.categories, menu.props), BlockHuntPropSelectedPayload("p", "P"),
            BlockHuntPropDeniedPayload("p", "r"), hud(), BlockHuntPhaseUpdatePayload(BlockHuntPhase.ENDING, 3),
            BlockHuntRoleUpdatePayload(BlockHuntRole.SPECTATOR, "m"), BlockHuntPropStateSyncPayload(listOf(propState("a"))),
            BlockHuntPropRemovePayload(UUID.randomUUID()), BlockHuntSolidifyStatePayload(BlockHuntSolidifyState.SOLIDIFYING, 0.25f, "m"),
            BlockHuntHitFeedbackPayload(BlockHuntHitFeedbackType.DENIED, "t", "m"), BlockHuntAimFeedbackPayload(false, "m", 9),
            BlockHuntTauntFeedbackPayload("s", "m", "k", 4), BlockHuntScannerResultPayload(BlockHuntScannerHintDto("h", "d", "v", 2)),
            BlockHuntOpenSpectatorPayload(listOf(player("a", BlockHuntRole.SEEKER))),
            BlockHuntSpectatorStatePayload(listOf(player("b", BlockHuntRole.HIDER, false))), BlockHuntClearClientStatePayload,
        )
        // Each server payload must decode equal to the original.
        s2c.forEach { assertEquals(it, Network.wire(Network.Direction.S2C, it)) }
        // Only the message's string is compared for this payload.
        assertEquals("hi", Network.wire(Network.Direction.S2C, BlockHuntMessagePayload(class_2561.method_43470("hi"))).message.string)
        val c2s = listOf(
            ready, BlockHuntRequestPropMenuPayload, BlockHuntSelectPropPayload("p"), BlockHuntUseTauntPayload,
            BlockHuntUseScannerPayload, BlockHuntRequestSpectatorTargetPayload(true), BlockHuntClientSettingsPayload(true, false, true),
        )
        // Each client payload, including the ready handshake, must decode equal to the original.
        c2s.forEach { assertEquals(it, Network.wire(Network.Direction.C2S, it)) }
    }
}
