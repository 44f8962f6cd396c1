/*
 * Draws the Block Hunt HUD each frame through the HudRenderCallback that register() adds. render
 * returns early until BlockHuntClientData.hud is set. It then prunes stale props, lays out a side
 * panel whose height depends on the role, fills the shared rows and passes the lower rows to one
 * role-specific method. Timed messages, the crosshair and short animations follow. Each compares
 * System.currentTimeMillis() with a timestamp or deadline in BlockHuntClientData, so they
 * disappear without any reset. clip keeps panel text inside the panel width.
 */
package com.veldanix.blockhunt.client

import com.veldanix.blockhunt.common.payloads.BlockHuntHitFeedbackType
import com.veldanix.blockhunt.common.payloads.BlockHuntHudDto
import com.veldanix.blockhunt.common.payloads.BlockHuntRole
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
object BlockHuntHudRenderer {

    fun register() {
        HudRenderCallback.EVENT.register { context, _ ->
            render(context)
        }
    }

    private fun render(ctx: class_332) {
        val hud = BlockHuntClientData.hud ?: return
        // Pruning happens here on every frame, so stale props are evicted only while a HUD state
        // exists.
        BlockHuntClientPropManager.pruneStale()

        val client = class_310.method_1551()
        val tr = client.field_1772
        val w = client.method_22683().method_4486()
        // Panel width is w - 12 clamped to 96..140. A width of 427 gives 140, and a width of 100
        // gives 96.
        val panelW = (w - 12).coerceAtLeast(96).coerceAtMost(140)
        // With w 427 and panelW 140, 427 - 140 - 6 = 281 is clamped to 14, so the panel sits near
        // the left edge. With w 100, the result of -2 is raised to 6.
        val x = (w - panelW - 6).coerceAtLeast(6).coerceAtMost(14)
        // Screen height minus 110, clamped to 18..42. A height of 240 gives 130, which is clamped
        // to 42.
        val y = (client.method_22683().method_4502() - 110).coerceAtLeast(18).coerceAtMost(42)
        // Each height covers that role's last row. The hider's taunt text at y + 92 needs the
        // tallest panel.
        val height = when (hud.role) {
            BlockHuntRole.HIDER -> 102
            BlockHuntRole.SEEKER -> 96
            BlockHuntRole.SPECTATOR -> 88
        }

        ctx.method_25294(x, y, x + panelW, y + height, 0xB8000000.toInt())
        ctx.method_25294(x, y, x + panelW, y + 2, 0xFF43D17A.toInt())
        // Leaves an 8-pixel margin on both sides of the panel text.
        val maxTextW = panelW - 16
        ctx.method_27535(tr, class_2561.method_43470(clip("Block Hunt", maxTextW)), x + 8, y + 8, 0xFFFFFF)
        ctx.method_27535(tr, class_2561.method_43470(clip("Fase: ${hud.phase.name}", maxTextW)), x + 8, y + 22, 0xD8E8FF)
        ctx.method_27535(tr, class_2561.method_43470(clip("Tempo: ${hud.secondsRemaining}s", maxTextW)), x + 8, y + 34, 0xD8E8FF)
        ctx.method_27535(
            tr,
            class_2561.method_43470(clip("Hiders: ${hud.hidersAlive}  Seekers: ${hud.seekers}", maxTextW)),
            x + 8,
            y + 46,
            0xD8E8FF
        )

        when (hud.role) {
            BlockHuntRole.HIDER -> renderHider(ctx, x, y, panelW, hud)
            BlockHuntRole.SEEKER -> renderSeeker(ctx, x, y, panelW, hud)
            BlockHuntRole.SPECTATOR -> renderSpectator(ctx, x, y, panelW, hud)
        }

        // Hit feedback shows for 1500 ms after lastHitAt. The when yields a value, so it has to
        // cover every feedback type.
        if (System.currentTimeMillis() - BlockHuntClientData.lastHitAt < 1500L) {
            val color = when (BlockHuntClientData.lastHitType) {
                BlockHuntHitFeedbackType.HIT, BlockHuntHitFeedbackType.ELIMINATION -> 0x55FF55
                BlockHuntHitFeedbackType.DENIED -> 0xFFE08A
                BlockHuntHitFeedbackType.MISS -> 0xFF5555
            }
            // The three centred messages sit 18, 32 and 46 pixels below the screen centre, so all
            // of them can show at once without overlapping.
            ctx.method_27534(
                tr,
                class_2561.method_43470(BlockHuntClientData.lastHitMessage),
                w / 2,
                client.method_22683().method_4502() / 2 + 18,
                color
            )
        }

        // aimUntil is an end time, not a start time, so the check compares forward. A blank
        // message is skipped even inside the window.
        if (System.currentTimeMillis() < BlockHuntClientData.aimUntil && BlockHuntClientData.aimMessage.isNotBlank()) {
            ctx.method_27534(
                tr,
                class_2561.method_43470(BlockHuntClientData.aimMessage),
                w / 2,
                client.method_22683().method_4502() / 2 + 32,
                0xFFE08A
            )
        }

        if (System.currentTimeMillis() - BlockHuntClientData.tauntAt < 1800L &&
            BlockHuntClientData.tauntMessage.isNotBlank()
        ) {
            ctx.method_27534(
                tr,
                class_2561.method_43470(BlockHuntClientData.tauntMessage),
                w / 2,
                client.method_22683().method_4502() / 2 + 46,
                0xD58CFF
            )
        }

        // The crosshair and animations are drawn last, on top of the panel and messages.
        renderCrosshair(ctx, w / 2, client.method_22683().method_4502() / 2, hud.role)
        renderAnimations(ctx, w, client.method_22683().method_4502())
    }

    /**
     * The colour comes from the first case that matches: a hit under 550 ms old (green for an
     * elimination), then an active aim window, then the role. The arms are 1-pixel strips. With
     * gap 6 and len 6 the left arm spans cx - 12 to cx - 6; a recent hit makes it gap 4 and len 9,
     * spanning cx - 13 to cx - 4.
     */
    private fun renderCrosshair(ctx: class_332, cx: Int, cy: Int, role: BlockHuntRole) {
        val now = System.currentTimeMillis()
        val suspicious = now < BlockHuntClientData.aimUntil
        val recentHit = now - BlockHuntClientData.lastHitAt < 550L
        val color = when {
            recentHit && BlockHuntClientData.lastHitType == BlockHuntHitFeedbackType.ELIMINATION -> 0xFF43D17A.toInt()
            recentHit -> 0xFFFFE08A.toInt()
            suspicious -> 0xFFFFC857.toInt()
            role == BlockHuntRole.SEEKER -> 0xCCFF6B6B.toInt()
            role == BlockHuntRole.HIDER -> 0xCC43D17A.toInt()
            else -> 0xCCAFC0D8.toInt()
        }
        val gap = if (suspicious || recentHit) 4 else 6
        val len = if (recentHit) 9 else 6
        ctx.method_25294(cx - gap - len, cy, cx - gap, cy + 1, color)
        ctx.method_25294(cx + gap, cy, cx + gap + len, cy + 1, color)
        ctx.method_25294(cx, cy - gap - len, cx + 1, cy - gap, color)
        ctx.method_25294(cx, cy + gap, cx + 1, cy + gap + len, color)
    }

    /**
     * Each effect shows for a fixed window after its timestamp: 900 ms for a prop or solidify
     * change, 1200 ms for a role change.
     */
    private fun renderAnimations(ctx: class_332, screenW: Int, screenH: Int) {
        val now = System.currentTimeMillis()
        if (now - BlockHuntClientData.propSelectedAt < 900L) {
            // sin runs from -1 to 1, so pulse runs from 0 to 70 and advances one radian every 80
            // ms. Added to the colour integer, it raises only the lowest byte, which here stays
            // under 256 even with 70 added.
            val pulse = (35 * (1.0 + kotlin.math.sin((now - BlockHuntClientData.propSelectedAt) / 80.0))).toInt()
            ctx.method_27534(
                class_310.method_1551().field_1772,
                class_2561.method_43470("Prop atualizado"),
                screenW / 2,
                screenH / 2 - 32,
                0xFF43D17A.toInt() + pulse
            )
        }
        if (now - BlockHuntClientData.solidifyChangedAt < 900L) {
            ctx.method_25294(screenW / 2 - 36, screenH / 2 - 4, screenW / 2 + 36, screenH / 2 - 2, 0xAA43D17A.toInt())
        }
        if (now - BlockHuntClientData.roleChangedAt < 1200L) {
            ctx.method_27534(
                class_310.method_1551().field_1772,
                class_2561.method_43470("Nova função!"),
                screenW / 2,
                screenH / 2 - 48,
                0xFFFFE08A.toInt()
            )
        }
    }

    private fun renderHider(ctx: class_332, x: Int, y: Int, panelW: Int, hud: BlockHuntHudDto) {
        val tr = class_310.method_1551().field_1772
        val maxTextW = panelW - 16
        ctx.method_27535(tr, class_2561.method_43470("ESCONDIDO"), x + 8, y + 58, 0x55FF55)
        // substringAfter(':') drops a namespace prefix, turning "minecraft:stone" into "stone". An
        // id with no colon is kept whole.
        ctx.method_27535(tr, class_2561.method_43470(clip("Prop: ${hud.currentProp.substringAfter(':')}", maxTextW)), x + 8, y + 70, 0xFFE08A)

        // The bar is panelW - 22 wide, at least 40. With panelW 140 it is 118, and a progress of
        // 0.5 fills 59 pixels. Progress is clamped to 0..1, so the fill stays within the track
        // drawn before it.
        val barW = (panelW - 22).coerceAtLeast(40)
        val fill = (barW * hud.solidifyProgress.coerceIn(0f, 1f)).toInt()
        ctx.method_25294(x + 8, y + 84, x + 8 + barW, y + 88, 0xFF273040.toInt())
        ctx.method_25294(x + 8, y + 84, x + 8 + fill, y + 88, 0xFF43D17A.toInt())
        ctx.method_27535(
            tr,
            class_2561.method_43470(clip("Taunt: ${hud.tauntCooldownSeconds}s", maxTextW)),
            x + 8,
            y + 92,
            0xAFC0D8
        )
    }

    private fun renderSeeker(ctx: class_332, x: Int, y: Int, panelW: Int, hud: BlockHuntHudDto) {
        val tr = class_310.method_1551().field_1772
        val maxTextW = panelW - 16
        ctx.method_27535(tr, class_2561.method_43470("CAÇADOR"), x + 8, y + 58, 0xFF6B6B)
        ctx.method_27535(tr, class_2561.method_43470(clip("Scanner: ${hud.scannerCooldownSeconds}s", maxTextW)), x + 8, y + 70, 0xAFC0D8)
        // The hint shows for 5 seconds after scannerAt and is hidden afterwards, even though
        // scannerHint stays set.
        BlockHuntClientData.scannerHint?.let { hint ->
            if (System.currentTimeMillis() - BlockHuntClientData.scannerAt < 5_000L) {
                ctx.method_27535(tr, class_2561.method_43470(clip("${hint.hint} ${hint.distanceBand}", maxTextW)), x + 8, y + 82, 0xFFE08A)
            }
        }
    }

    private fun renderSpectator(ctx: class_332, x: Int, y: Int, panelW: Int, hud: BlockHuntHudDto) {
        val tr = class_310.method_1551().field_1772
        val maxTextW = panelW - 16
        ctx.method_27535(tr, class_2561.method_43470("ESPECTADOR"), x + 8, y + 58, 0xAFC0D8)
        ctx.method_27535(tr, class_2561.method_43470(clip("Jogadores: ${BlockHuntClientData.spectatorPlayers.size}", maxTextW)), x + 8, y + 70, 0xD8E8FF)
    }

    /**
     * Returns raw if its measured width fits. Otherwise it removes one character at a time until
     * the text plus "..." fits. It stops at three characters and returns those without an
     * ellipsis. A maxW of zero or less gives an empty string.
     */
    private fun clip(raw: String, maxW: Int): String {
        val tr = class_310.method_1551().field_1772
        if (maxW <= 0) return ""
        if (tr.method_1727(raw) <= maxW) return raw
        var s = raw
        while (s.length > 3 && tr.method_1727(s + "...") > maxW) {
            s = s.dropLast(1)
        }
        return if (s.length <= 3) s.take(3) else s + "..."
    }
}
