/*
 * Steps through the three-screen VIP upgrade wizard. Origin, target and confirm payloads from the
 * server each open their own screen, and clicks send selection, back, confirm or cancel payloads
 * tagged with the session id s1. The result payload either keeps the confirm screen with an error
 * or closes it and writes to the chat, and the close payload ends the wizard from the server side.
 * The formatting of remaining time and the wire round trip of every payload are checked directly.
 */
package com.veldanix.vipupgrade

import com.veldanix.test.Play
import com.veldanix.vipupgrade.client.VipUpgradeChooseOriginScreen
import com.veldanix.vipupgrade.client.VipUpgradeChooseTargetScreen
import com.veldanix.vipupgrade.client.VipUpgradeClientData
import com.veldanix.vipupgrade.client.VipUpgradeConfirmScreen
import com.veldanix.vipupgrade.client.VipUpgradeUi
import com.veldanix.vipupgrade.common.payloads.BackVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.CancelVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.CloseVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.ConfirmUpgradePayload
import com.veldanix.vipupgrade.common.payloads.OpenConfirmScreenPayload
import com.veldanix.vipupgrade.common.payloads.OpenOriginScreenPayload
import com.veldanix.vipupgrade.common.payloads.OpenTargetScreenPayload
import com.veldanix.vipupgrade.common.payloads.OwnedVipDto
import com.veldanix.vipupgrade.common.payloads.RequestOpenMenuPayload
import com.veldanix.vipupgrade.common.payloads.SelectOriginPayload
import com.veldanix.vipupgrade.common.payloads.SelectTargetPayload
import com.veldanix.vipupgrade.common.payloads.UpgradeOptionDto
import com.veldanix.vipupgrade.common.payloads.VipType
import com.veldanix.vipupgrade.common.payloads.VipUpgradeResultPayload
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_1799
import net.minecraft.class_7923
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class VipUpgradeTest {
    private val icon = class_1799(class_7923.field_41178.method_10223(class_2960.method_60656("diamond"))!!)
    /**
     * The time left is 2 days and 3 hours in seconds, shown as 2d 3h restantes.
     */
    private val gold = OwnedVipDto("vip_gold", "§6VIP Gold", VipType.MENSAL, 2, 2 * 86_400L + 3 * 3_600, false, icon)
    private val cheap = UpgradeOptionDto("vip_plat", "VIP Platina", VipType.TRIMESTRAL, 3, 50, true, icon)
    private val dear = UpgradeOptionDto("vip_diamond", "VIP Diamante", VipType.PERMANENTE, 4, 500, false, icon)

    private fun origin() = OpenOriginScreenPayload("s1", 120, "§etokens", "https://loja",
        listOf(gold, OwnedVipDto("vip_hero", "VIP Hero", VipType.PERMANENTE, 1, 0, true, icon)))

    private fun target() = OpenTargetScreenPayload("s1", 120, "tokens", "vip_gold", "VIP Gold", VipType.MENSAL, listOf(cheap, dear))

    /**
     * A cost of 50 against a balance of 120 leaves 70, and these are the three amounts the confirm
     * screen shows.
     */
    private fun confirm() = OpenConfirmScreenPayload("s1", "n-42", "tokens", "vip_gold", "VIP Gold", "vip_plat",
        "VIP Platina", VipType.TRIMESTRAL, 50, 120, 70, icon)

    private fun assertShown(vararg parts: String) {
        val shown = Play.shown()
        for (s in parts) assertTrue(s in shown, "$s in $shown")
    }

    private val chat get() = class_310.method_1551().field_1724!!.messages.map { it.string }

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.vipupgrade.client.VipUpgradeClient" in Play.client())
    }

    @Test
    fun `step 1 lists the owned VIPs with their time left and sends the one picked`() {
        Play.serverSends(origin())
        assertTrue(Play.screen is VipUpgradeChooseOriginScreen)
        assertShown("120 TOKENS", "VIP GOLD", "MENSAL", "2D 3H RESTANTES", "VIP HERO", "PERMANENTE", "2 VIP(S) ELEGIVEL(IS)")
        // One item icon is drawn for each owned VIP.
        assertEquals(2, Play.render().ops.count { it is class_332.Item })
        Play.click("VIP Gold")
        // The click sends exactly one payload: the session id and the id of the picked VIP.
        assertEquals(listOf(SelectOriginPayload("s1", "vip_gold")), Play.sent)
    }

    @Test
    fun `step 2 sends an affordable target, refuses an unaffordable one, and goes back`() {
        Play.serverSends(target())
        assertTrue(Play.screen is VipUpgradeChooseTargetScreen)
        // 120 − 50 leaves 70 for the cheap option. 500 exceeds 120, so the dear option is marked
        // as unaffordable.
        assertShown("ORIGEM:", "VIP GOLD", "50 TOKENS", "SALDO APOS: 70", "500 TOKENS", "SALDO INSUFICIENTE")
        Play.click("VIP Diamante")
        // Clicking an unaffordable option sends nothing.
        assertEquals(emptyList<Any>(), Play.sent)
        Play.click("VIP Platina")
        assertEquals(SelectTargetPayload("s1", "vip_plat"), Play.sent.last())
        Play.click("Voltar")
        // Back names the step to return to, ORIGIN.
        assertEquals(BackVipUpgradePayload("s1", "ORIGIN"), Play.sent.last())
    }

    @Test
    fun `step 3 confirms once and waits, shows a failure there and closes on success`() {
        Play.serverSends(confirm())
        assertTrue(Play.screen is VipUpgradeConfirmScreen)
        assertShown("CUSTO DO UPGRADE", "50 TOKENS", "120 TOKENS", "70 TOKENS", "VIP PLATINA")
        Play.click("Confirmar Upgrade")
        assertEquals(listOf(ConfirmUpgradePayload("s1", "n-42")), Play.sent)
        // The button now reads Processando... and a second click sends nothing, so the confirm
        // goes out once.
        Play.click("Processando...")
        assertEquals(1, Play.sent.size)
        Play.serverSends(VipUpgradeResultPayload(false, "§cSaldo mudou", 40))
        // A failure keeps the screen, shows the message and the new balance of 40, and brings back
        // the confirm button.
        assertShown("SALDO MUDOU", "40 TOKENS", "CONFIRMAR UPGRADE")
        Play.serverSends(VipUpgradeResultPayload(true, "Upgrade feito!", 0))
        assertNull(Play.screen)
        assertEquals(listOf("Upgrade feito!"), chat)
        // Success closes the screen, puts the message in the chat and clears the stored session
        // id.
        assertEquals("", VipUpgradeClientData.sessionId)
    }

    @Test
    fun `after a failed result the remaining balance is the new balance less the cost`() {
        Play.serverSends(confirm())
        Play.serverSends(VipUpgradeResultPayload(false, "§cSaldo mudou", 200))
        // The shown remainder is recomputed: 200 − 50 = 150.
        assertShown("200 TOKENS", "150 TOKENS")
    }

    @Test
    fun `a failure stays shown for 120 game ticks, however many frames are drawn`() {
        Play.serverSends(confirm())
        Play.serverSends(VipUpgradeResultPayload(false, "§cSaldo mudou", 40))
        // Drawing frames does not age the message; only the 120 calls to method_25393 do.
        repeat(200) { Play.render() }
        assertShown("SALDO MUDOU")
        repeat(120) { Play.screen!!.method_25393() }
        assertTrue("SALDO MUDOU" !in Play.shown())
    }

    @Test
    fun `closing a step cancels the session and the server can close the wizard`() {
        Play.serverSends(target())
        Play.click("Fechar")
        // The close button sends the cancel for the session and closes the screen.
        assertEquals(listOf(CancelVipUpgradePayload("s1")), Play.sent)
        assertNull(Play.screen)
        Play.serverSends(confirm())
        // Key 256 on the confirm screen sends the same cancel.
        Play.screen!!.method_25404(256, 0, 0)
        assertEquals(CancelVipUpgradePayload("s1"), Play.sent.last())
        Play.serverSends(origin())
        Play.serverSends(CloseVipUpgradePayload("§eSessão expirada"))
        assertNull(Play.screen)
        assertEquals(listOf("§eSessão expirada"), chat)
        // A server close sends nothing back, so only the two cancels were sent.
        assertEquals(2, Play.sent.size)
    }

    @Test
    fun `remaining time reads as permanent, expired, days, hours or minutes`() {
        assertEquals("Permanente", VipUpgradeUi.formatRemaining(0, true))
        assertEquals("Expirado", VipUpgradeUi.formatRemaining(0, false))
        assertEquals("1d 0h restantes", VipUpgradeUi.formatRemaining(86_400, false))
        // 5h 1m is 18061 seconds, and the spare second is dropped. 59 seconds reads 0m rather than
        // Expirado.
        assertEquals("5h 1m restantes", VipUpgradeUi.formatRemaining(5 * 3_600 + 61L, false))
        assertEquals("0m restantes", VipUpgradeUi.formatRemaining(59, false))
    }

    @Test
    fun `a press in the gap between two options picks neither`() {
        // Two cards come from one option and differ only in id and name.
        Play.serverSends(target().copy(options = listOf(cheap, cheap.copy(targetVipId = "vip_x", displayName = "VIP X"))))
        val second = Play.find("VIP X")
        Play.clickAt(second.x, second.y - 14) // a few pixels above the second card

        assertEquals(emptyList<Any>(), Play.sent)
    }

    @Test
    fun `every payload comes back from the wire as it was sent`() {
        // Client-to-server payloads go one way over the wire and the server's screen and result
        // payloads go the other way. Each must compare equal after decoding.
        listOf(RequestOpenMenuPayload(1), SelectOriginPayload("s", "a"), SelectTargetPayload("s", "b"),
            ConfirmUpgradePayload("s", "n"), BackVipUpgradePayload("s", "ORIGIN"), CancelVipUpgradePayload("s"))
            .forEach { assertEquals(it, Network.wire(Network.Direction.C2S, it)) }
        listOf(origin(), target(), confirm(), VipUpgradeResultPayload(true, "ok", 9), CloseVipUpgradePayload(""))
            .forEach { assertEquals(it, Network.wire(Network.Direction.S2C, it)) }
    }
}
