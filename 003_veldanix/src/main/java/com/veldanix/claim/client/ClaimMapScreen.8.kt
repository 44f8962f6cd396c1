/*
 * Client-only claim screen that draws onto a fixed 664 by 424 canvas and turns keyboard, drag,
 * release and wheel input into claim payloads sent to the server. A popup state made of popup and
 * inputPurpose controls text entry: openInput starts it, typed characters and Backspace edit
 * popupInput, and Enter runs submitInput, which picks the payload by purpose and closes the popup.
 * Drags are tracked by separate list, detail and map flags. A release counts as a tap only if the
 * pointer stayed within 3 canvas units, so a scroll or pan never also fires a click. Server
 * replies come in through onActionResult, which shows a toast and asks for fresh data.
 */
package com.veldanix.claim.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.claim.common.AddClaimMemberPayload
import com.veldanix.claim.common.AdminSearchClaimsPayload
import com.veldanix.claim.common.BanClaimMemberPayload
import com.veldanix.claim.common.RenameClaimPayload
import com.veldanix.claim.common.RequestChunkMapPayload
import com.veldanix.claim.common.RequestClaimDetailByIdPayload
import com.veldanix.claim.common.RequestRefreshPayload
import com.veldanix.claim.common.TransferClaimOwnerPayload

import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437(null) {
    companion object

    private enum class ViewMode { MAP, MY_CLAIMS }
    /**
     * Only one popup shows at a time, and any value other than NONE makes Escape close the popup
     * instead of the screen.
     */
    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RANK_PICKER }
    /**
     * Selects which payload submitInput sends. ADMIN_SEARCH is the only purpose that works without
     * a loaded claim detail.
     */
    private enum class InputPurpose { RENAME_CLAIM, ADD_MEMBER, BAN_MEMBER, ADMIN_SEARCH, TRANSFER_OWNER }

    /**
     * Every input handler passes raw mouse coordinates through localX and localY before hit
     * testing or measuring drags.
     */
    private val tf = CanvasTransform(664, 424)
    private val gx: Int
    private val gy: Int
    private val gW: Int
    private val sideY: Int
    private val sideH: Int
    private var viewMode: ViewMode
    private var showDetailPanel: Boolean
    private var detailScroll: Int
    private var listScroll: Int
    private var listDragging: Boolean
    private var listDragMoved: Boolean
    /**
     * This is reset to the pointer Y each time the list scrolls, so each 50 units of drag since
     * the last step moves the list one step.
     */
    private var listDragStartY: Double
    /**
     * A release opens the claim only if the row under the pointer has this same id, so a tap that
     * ends on another row does nothing.
     */
    private var pendingClaimClickId: UUID?
    private var detailDragging: Boolean
    private var detailDragMoved: Boolean
    private var detailDragStartY: Double
    /**
     * Holds the fractional part of detail drags: three moves of 0.4 add up to 1.2, which scrolls 1
     * and keeps 0.2.
     */
    private var detailDragRemainder: Double
    /**
     * Pixels per chunk on the map. The wheel keeps it in 8..48 in steps of 4, and panning divides
     * pointer movement by it.
     */
    private var chunkSz: Int
    /**
     * Offset measured in chunks, not pixels: a 24-unit drag at chunkSz 12 shifts it by 2.
     */
    private var panX: Double
    private var panZ: Double
    private var mapDragging: Boolean
    private var mapDragMoved: Boolean
    private var mapDragStartX: Double
    private var mapDragStartY: Double
    private var panStartX: Double
    private var panStartZ: Double
    // Int.MIN_VALUE means no block is waiting for a tap
    private var pendingBlockX: Int
    private var pendingBlockZ: Int
    private var popup: PopupType
    private var inputPurpose: InputPurpose
    private var popupTitle: String
    private var popupInput: String
    private var toastMsg: String
    private var toastOk: Boolean
    /**
     * Each toast call sets this to 80 and overwrites any message still showing.
     */
    private var toastTicks: Int

    /**
     * Input is cleared on every open, so a popup never starts with text from an earlier purpose.
     */
    private fun openInput(title: String, purpose: InputPurpose) {
        popupTitle = title; popupInput = ""; inputPurpose = purpose; popup = PopupType.TEXT_INPUT
        ClaimUi.playClick()
    }

    /**
     * Blank text returns early and leaves the popup open. So does a missing claim detail for any
     * purpose except ADMIN_SEARCH.
     */
    private fun submitInput() {
        val claim = ClaimMapData.claimDetail
        val text = popupInput.trim(); if (text.isBlank()) return
        // This guard is what keeps the claim!! uses below from meeting null.
        if (claim == null && inputPurpose != InputPurpose.ADMIN_SEARCH) return
        when (inputPurpose) {
            InputPurpose.RENAME_CLAIM -> ClientPlayNetworking.send(RenameClaimPayload(claim!!.claimId, text))
            InputPurpose.ADD_MEMBER -> ClientPlayNetworking.send(AddClaimMemberPayload(claim!!.claimId, text, "BUILDER"))
            InputPurpose.BAN_MEMBER -> ClientPlayNetworking.send(BanClaimMemberPayload(claim!!.claimId, text))
            InputPurpose.ADMIN_SEARCH -> ClientPlayNetworking.send(AdminSearchClaimsPayload(text))
            InputPurpose.TRANSFER_OWNER -> ClientPlayNetworking.send(TransferClaimOwnerPayload(claim!!.claimId, text))
        }
        // The popup closes only after a send, so a rejected submit keeps the typed text.
        popup = PopupType.NONE
        ClaimUi.playClick()
    }

    // 256 = escape, 257 = enter, 259 = backspace
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first closes an open popup and closes the whole screen only when no popup is
        // open.
        if (keyCode == 256) {
            if (popup != PopupType.NONE) {
                popup = PopupType.NONE; return true
            }; method_25419(); return true
        }
        // Other keys fall through to the base handler even while typing, and so does Backspace on
        // empty input.
        if (popup == PopupType.TEXT_INPUT) {
            if (keyCode == 257) {
                submitInput(); return true
            }
            if (keyCode == 259 && popupInput.isNotEmpty()) {
                popupInput = popupInput.dropLast(1); return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Accepts only characters with code 32 or above and caps input at 32 characters. Rejected
        // characters go to the base handler.
        if (popup == PopupType.TEXT_INPUT && chr.code >= 32 && popupInput.length < 32) {
            popupInput += chr; return true
        }; return super.method_25400(chr, modifiers)
    }

    /**
     * Checks list, then detail, then map, so only the first area with an active drag reacts.
     */
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (listDragging && button == 0) {
            if (Math.abs(tf.localY(my) - listDragStartY) > 3.0) listDragMoved = true
            // Integer division: dragging up 49 units gives 0 and keeps the old start. Dragging up
            // 120 gives 2 and moves the start to the pointer, dropping the other 20.
            val delta = ((listDragStartY - tf.localY(my)) / 50).toInt()
            listScroll = (listScroll + delta).coerceIn(0, maxClaimListScroll())
            if (delta != 0) listDragStartY = tf.localY(my)
            return true
        }
        if (detailDragging && button == 0) {
            val cur = tf.localY(my)
            if (Math.abs(cur - detailDragStartY) > 3.0) detailDragMoved = true
            detailDragRemainder += detailDragStartY - cur; detailDragStartY = cur
            val move = detailDragRemainder.toInt()
            if (move != 0) {
                detailScroll = (detailScroll + move).coerceAtLeast(0); detailDragRemainder -= move
            }
            return true
        }
        // Map drags react to any button except 2.
        if (mapDragging && button != 2) {
            val lx = tf.localX(mx)
            val ly = tf.localY(my)
            // Panning starts only once the pointer leaves a 3-unit box around the press point, so
            // small jitter still counts as a tap.
            if (Math.abs(lx - mapDragStartX) > 3 || Math.abs(ly - mapDragStartY) > 3) mapDragMoved = true
            if (mapDragMoved) {
                // The pan is computed from the start values rather than added per event, so
                // repeated events do not pile up error. Dragging right lowers panX.
                panX = panStartX + (mapDragStartX - lx) / chunkSz
                panZ = panStartZ + (mapDragStartY - ly) / chunkSz
            }
            return true
        }
        return super.method_25403(mx, my, button, dx, dy)
    }

    /**
     * Ends whichever drag is active and turns it into a tap when it never passed the movement
     * threshold.
     */
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        val mmx = tf.localX(mx).toInt()
        val mmy = tf.localY(my).toInt()
        if (listDragging && button == 0) {
            val item = if (isClaimListArea(mmx, mmy)) claimListAt(mmy) else null
            if (!listDragMoved && item != null && item.id == pendingClaimClickId) handleListTap(mmx, mmy)
            listDragging = false; listDragMoved = false; pendingClaimClickId = null; return true
        }
        if (detailDragging && button == 0) {
            if (!detailDragMoved) handleDetailTap(mmx, mmy)
            detailDragging = false; detailDragMoved = false; return true
        }
        if (mapDragging) {
            // Int.MIN_VALUE means no block was recorded, so that release runs no map tap.
            if (!mapDragMoved && pendingBlockX != Int.MIN_VALUE) mapTap(pendingBlockX, pendingBlockZ)
            mapDragging = false; mapDragMoved = false; pendingBlockX =
                Int.MIN_VALUE; pendingBlockZ = Int.MIN_VALUE; return true
        }
        return super.method_25406(mx, my, button)
    }

    /**
     * Checks the detail panel before the map, so the wheel over the side panel scrolls it instead
     * of zooming.
     */
    override fun method_25401(mx: Double, my: Double, hAmount: Double, vAmount: Double): Boolean {
        val mmx = tf.localX(mx).toInt()
        val mmy = tf.localY(my).toInt()
        if (viewMode == ViewMode.MAP && showDetailPanel && mmx in getSideX() until (getSideX() + 207) && mmy in sideY until (sideY + sideH)) {
            // One wheel notch moves the detail view 14 units, and the view never goes below 0.
            detailScroll = (detailScroll - vAmount.toInt() * 14).coerceAtLeast(0); return true
        }
        if (viewMode == ViewMode.MAP && mmx in getMapLeft()..getMapRight() && mmy in getMapTop()..getMapBottom()) {
            // Wheel up adds 4 pixels per chunk, so 12 becomes 16. The value stops at 48 going up
            // and 8 going down.
            chunkSz = (chunkSz + if (vAmount > 0) 4 else -4).coerceIn(8, 48); return true
        }
        if (viewMode == ViewMode.MY_CLAIMS) {
            // The wheel amount is used directly here, bounded by maxClaimListScroll.
            listScroll = (listScroll - vAmount.toInt()).coerceIn(0, maxClaimListScroll())
            return true
        }
        return super.method_25401(mx, my, hAmount, vAmount)
    }

    /**
     * After any action result it shows a toast and sends a general refresh request. It also
     * requests a chunk map around the player's position with a third argument of 20, skipped when
     * there is no player, and reloads the open claim's details if one is loaded.
     */
    fun onActionResult(success: Boolean, message: String) {
        toast(ClaimUi.limpo(message), success)
        ClientPlayNetworking.send(RequestRefreshPayload)
        field_22787?.field_1724?.method_31476()?.let {
            ClientPlayNetworking.send(
                RequestChunkMapPayload(
                    it.field_9181,
                    it.field_9180,
                    20
                )
            )
        }
        ClaimMapData.claimDetail?.claimId?.let { ClientPlayNetworking.send(RequestClaimDetailByIdPayload(it)) }
    }

    private fun drawTooltipKit(
        ctx: class_332,
        tr: class_327,
        lines: List<String>,
        mx: Int,
        my: Int
    ) {
        // Width is the widest line plus 14, and each line takes 11 units, so three lines give a
        // height of 43.
        val width =
            lines.maxOf { ClaimUi.larguraTexto(tr, it) } + 14; val height = lines.size * 11 + 10
        val x = minOf(mx, 664 - width - 4)
        val y = minOf(my, 424 - height - 4)
        // Push, then raise Z to 300 so the tooltip draws above the toast at 280. The pop at the
        // end restores the matrix.
        ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0f, 0f, 300f)
        ClaimUi.drawCardPalco(ctx, x, y, width, height, destaque = ClaimUi.GRAMA)
        lines.forEachIndexed { i, s ->
            ClaimUi.drawTexto(
                ctx,
                tr,
                s,
                x + 7,
                y + 7 + i * 11,
                if (i == 0) ClaimUi.GRAMA_CLARA else ClaimUi.TEXT_SECONDARY
            )
        }
        ctx.method_51448().method_22909()
    }

    private fun drawToast(ctx: class_332, tr: class_327) {
        // The message is truncated to gW - 80, and the card is at most gW - 40 wide, centred
        // horizontally.
        val cor = if (toastOk) ClaimUi.ESMERALDA else ClaimUi.VERMELHO; val msg =
            ClaimUi.truncateKit(field_22793, toastMsg, gW - 80)
        val width = minOf(gW - 40, ClaimUi.larguraTexto(tr, msg) + 24); val x = gx + (gW - width) / 2; val y = gy + 316
        ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0f, 0f, 280f)
        ClaimUi.drawCard(ctx, x, y, width, 18, destaque = cor)
        ClaimUi.drawTextoCentrado(ctx, tr, msg, x + width / 2, y + 6, cor); ctx.method_51448().method_22909()
    }

    private fun toast(message: String, ok: Boolean) {
        toastMsg = message; toastOk = ok; toastTicks = 80
    }

    private fun drawItemIcon(ctx: class_332, itemId: String, x: Int, y: Int) {
        // An item id that fails to parse draws nothing instead of throwing.
        val id = runCatching { class_2960.method_60654(itemId) }.getOrNull() ?: return
        ctx.method_51427(class_1799(class_7923.field_41178.method_10223(id)), x, y)
    }

    /**
     * Matching ignores case, and unknown ranks show as their raw text.
     */
    private fun rankLabel(rank: String) = when (rank.uppercase()) {
        "RESIDENT" -> "VISITANTE"; "BUILDER" -> "CONFIÁVEL"; "MANAGER" -> "ADMIN"; "CONTAINER" -> "BAÚS"; "ACCESSOR" -> "ACESSO"; "BANNED" -> "BANIDO"; "OWNER" -> "DONO"; else -> rank
    }

    /**
     * OWNER and MANAGER share a colour, and unknown ranks get TEXT_DIM.
     */
    private fun rankColor(rank: String) = when (rank.uppercase()) {
        "OWNER" -> ClaimUi.DOURADO; "MANAGER" -> ClaimUi.DOURADO; "BUILDER" -> ClaimUi.GRAMA; "BANNED" -> ClaimUi.VERMELHO; "CONTAINER" -> ClaimUi.AGUA; "ACCESSOR" -> ClaimUi.TEXT_SECONDARY; else -> ClaimUi.TEXT_DIM
    }

    private fun formatClaimDate(raw: String): String {
        // Finds a yyyy-MM-dd date anywhere in the text, with an optional HH:mm after T or a space.
        // Seconds and anything after them are ignored.
        val match = Regex("""(\d{4})-(\d{2})-(\d{2})(?:[T ](\d{2}):(\d{2}))?""").find(raw.trim())
            ?: return "Desconhecida"
        // Out-of-range parts such as month 13 or hour 25 throw inside LocalDate.of or LocalTime.of
        // and fall back to Desconhecida.
        return try {
            val date = LocalDate.of(
                match.groupValues[1].toInt(),
                match.groupValues[2].toInt(),
                match.groupValues[3].toInt()
            )
            val formatted = date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
            // Unmatched optional groups come back as empty strings, so a date without a time
            // returns only dd/MM/yyyy.
            val hour = match.groupValues.getOrNull(4).orEmpty()
            val minute = match.groupValues.getOrNull(5).orEmpty()
            if (hour.isNotBlank() && minute.isNotBlank()) {
                val time = LocalTime.of(hour.toInt(), minute.toInt())
                "$formatted ${time.format(DateTimeFormatter.ofPattern("HH:mm"))}"
            } else formatted
        } catch (e: Exception) {
            "Desconhecida"
        }
    }

}
