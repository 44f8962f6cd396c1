/*
 * Handles taps on the client's claim map screen. A map tap either selects the claim under it and
 * asks the server for its details, or, in edit mode, marks corners on a 4x4-block grid that
 * confirmEdit turns into a resize or subdivision packet. A list tap re-centers the map on that
 * claim and opens the same detail panel. Taps inside the panel switch tabs or hit action buttons,
 * which are routed by their string id. Destructive actions send nothing at once: they fill
 * confirmText and confirmAction and raise the CONFIRM popup for a later step.
 */
package com.veldanix.claim.client

import com.veldanix.claim.common.ClaimDetailData
import com.veldanix.claim.common.CreateSubdivisionPayload
import com.veldanix.claim.common.DeleteClaimPayload
import com.veldanix.claim.common.RemoveClaimMemberPayload
import com.veldanix.claim.common.RequestClaimDetailByIdPayload
import com.veldanix.claim.common.ResizeClaimPayload
import com.veldanix.claim.common.SetClaimSpawnPayload
import com.veldanix.claim.common.TeleportClaimPayload
import com.veldanix.claim.common.ToggleClaimPermissionPayload
import com.veldanix.claim.common.ToggleClaimSettingPayload
import com.veldanix.claim.common.TransferClaimToClanPayload
import com.veldanix.claim.common.VisualizeClaimPayload
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437(class_2561.method_43470("Terras")) {

    private var viewMode = ViewMode.MAP
    private var activeDetailTab = DetailTab.INFO
    private var showDetailPanel = false
    /**
     * Pixel offset subtracted from the content top when action buttons are laid out, so hit tests
     * follow the scrolled content; it is reset to 0 whenever a tab or claim is opened from a map
     * tap.
     */
    private var detailScroll = 0
    /**
     * Rank whose permissions the perm: actions toggle; a perm: tap does nothing until a rank:
     * action has picked a rank present in rankPermissions.
     */
    private var selectedRank = ""
    /**
     * Player's chunk coordinates, used as the origin of panX/panZ, so subtracting them from a
     * claim's chunk gives the pan that centers that claim.
     */
    private var playerCX = 0
    private var playerCZ = 0

    // Pan do mapa (em chunks, relativo ao player)
    private var panX = 0.0
    private var panZ = 0.0
    /**
     * Id of the claim shown in the detail panel, or null when a tap on free ground has cleared the
     * selection.
     */
    private var selClaimId: String? = null

    /**
     * Takes block coordinates. In edit mode it only records grid cells and never selects claims;
     * otherwise it selects the claim under the tap or clears the selection.
     */
    private fun mapTap(bx: Int, bz: Int) {
        if (editMode != EditMode.NONE) {
            ClaimUi.playClick()
            // Grade de edição em células de 4x4 blocos
            val cx = bx shr 2; val cz = bz shr 2
            // Only the first tap after beginEdit sets the anchor; every tap, that first one
            // included, moves the opposite corner, so a single tap leaves a one-cell area.
            if (editAnchorCX == null || editAnchorCZ == null) { editAnchorCX = cx; editAnchorCZ = cz }
            editHoverCX = cx; editHoverCZ = cz
            return
        }
        val claim = claimAtBlock(bx, bz)
        if (claim != null) {
            ClaimUi.playClick()
            selClaimId = claim.id
            showDetailPanel = true
            activeDetailTab = DetailTab.INFO; detailScroll = 0
            ClientPlayNetworking.send(RequestClaimDetailByIdPayload(claim.id))
        } else {
            // Clearing claimDetail as well makes handleDetailTap return early until a new detail
            // arrives.
            showDetailPanel = false; selClaimId = null; ClaimMapData.claimDetail = null
            toast("Área livre", true)
        }
    }

    private fun cancelEdit() {
        editMode = EditMode.NONE; editClaimId = ""; editAnchorCX = null; editAnchorCZ = null
        ClaimUi.playClick()
    }

    /**
     * Builds an inclusive block rectangle from the anchor and hover cells, whichever way round
     * they were tapped, then leaves edit mode.
     */
    private fun confirmEdit() {
        val ax = editAnchorCX; val az = editAnchorCZ
        if (ax == null || az == null) { toast("Selecione a área primeiro", false); return }
        val minCX = minOf(ax, editHoverCX); val maxCX = maxOf(ax, editHoverCX)
        val minCZ = minOf(az, editHoverCZ); val maxCZ = maxOf(az, editHoverCZ)
        // Example: anchor cell 2 and hover cell -1 give minCX -1 and maxCX 2, so minX = -4 and
        // maxX = 2*4+3 = 11, covering all blocks of both cells.
        val minX = minCX shl 2; val minZ = minCZ shl 2
        val maxX = (maxCX shl 2) + 3; val maxZ = (maxCZ shl 2) + 3
        when (editMode) {
            EditMode.RESIZE -> ClientPlayNetworking.send(ResizeClaimPayload(editClaimId, minX, minZ, maxX, maxZ))
            // The subdivision is sent with an empty name.
            EditMode.SUBDIVISION -> ClientPlayNetworking.send(CreateSubdivisionPayload(editClaimId, minX, minZ, maxX, maxZ, ""))
            EditMode.NONE -> {}
        }
        // Runs whatever was sent, so the next map tap selects claims again.
        cancelEdit()
    }

    private fun handleListTap(mx: Int, my: Int) {
        // Only the vertical position picks the row; mx plays no part here.
        val claim = claimListAt(my) ?: return
        ClaimUi.playClick()
        viewMode = ViewMode.MAP
        // Centraliza no claim e abre o detalhe
        val ccx = (claim.minX + claim.maxX) / 2 shr 4
        val ccz = (claim.minZ + claim.maxZ) / 2 shr 4
        // Pan is stored relative to the player's chunk, so a player in chunk 3 gets panX = 4 for
        // that claim.
        panX = ccx.toDouble() - playerCX; panZ = ccz.toDouble() - playerCZ
        selClaimId = claim.id.toString()
        showDetailPanel = true; activeDetailTab = DetailTab.INFO
        ClientPlayNetworking.send(RequestClaimDetailByIdPayload(claim.id.toString()))
    }

    private fun handleDetailTap(mx: Int, my: Int) {
        val d = ClaimMapData.claimDetail ?: return
        // Tabs do painel
        for ((tab, _, t) in detailTabRects(field_22793, d)) {
            if (mx in t[0] until t[0] + t[2] && my in t[1] until t[1] + t[3]) {
                ClaimUi.playClick(); activeDetailTab = tab; detailScroll = 0; return
            }
        }
        // Botões de ação (clipados pela área visível do conteúdo da aba)
        if (my < getDetailContentTop() || my >= getDetailContentBottom()) return
        // The builders below receive the same scrolled top that drawing uses, so the rectangles
        // they return line up with what is shown.
        val y0 = getDetailContentTop() + 2 - detailScroll
        val acoes = when (activeDetailTab) {
            DetailTab.INFO     -> infoActions(d, y0).first
            DetailTab.PERMS    -> permsActions(d, y0)
            DetailTab.MEMBERS  -> membersActions(d, y0)
            DetailTab.SETTINGS -> settingsActions(d, y0)
            // Without canAdmin the ADMIN tab yields no buttons, so nothing there can be
            // dispatched.
            DetailTab.ADMIN    -> if (d.canAdmin) adminActions(y0) else emptyList()
        }
        // If rectangles overlap, the first action in the builder's list wins.
        val a = acoes.firstOrNull { mx in it.x until it.x + it.w && my in it.y until it.y + it.h } ?: return
        dispatchDetailAction(a, mx, d)
    }

    private fun dispatchDetailAction(a: Acao, mx: Int, d: ClaimDetailData) {
        // Exact ids are tested before prefixed ones; prefixed ids carry their argument after the
        // colon.
        when {
            a.id == "rename" -> openInput("Renomear Claim", InputPurpose.RENAME_CLAIM)
            a.id == "visualize" -> { ClaimUi.playClick(); ClientPlayNetworking.send(VisualizeClaimPayload(d.claimId)) }
            a.id == "transferclan" -> {
                confirmText = "Transferir ${ClaimUi.limpo(d.displayName)} para o clan?"
                // Only stored here; the packet goes out when confirmAction is run.
                confirmAction = Runnable { ClientPlayNetworking.send(TransferClaimToClanPayload(d.claimId)) }
                popup = PopupType.CONFIRM; ClaimUi.playClick()
            }
            a.id == "resize" -> beginEdit(EditMode.RESIZE, d.claimId)
            a.id == "subdiv" -> beginEdit(EditMode.SUBDIVISION, d.claimId)
            a.id == "teleport" -> { ClaimUi.playClick(); ClientPlayNetworking.send(TeleportClaimPayload(d.claimId)) }
            a.id == "spawn" -> { ClaimUi.playClick(); ClientPlayNetworking.send(SetClaimSpawnPayload(d.claimId)) }
            a.id == "abandon" -> {
                confirmText = "Abandonar ${ClaimUi.limpo(d.displayName)}?"
                // The UUID is parsed from claimId only when the stored Runnable runs.
                confirmAction = Runnable { ClientPlayNetworking.send(DeleteClaimPayload(UUID.fromString(d.claimId))) }
                popup = PopupType.CONFIRM; ClaimUi.playClick()
            }

            a.id.startsWith("sub:") -> {
                // Opens a subdivision's details in the same panel, back on INFO at the top.
                ClaimUi.playClick(); ClientPlayNetworking.send(RequestClaimDetailByIdPayload(a.id.removePrefix("sub:"))); activeDetailTab = DetailTab.INFO; detailScroll = 0
            }

            a.id.startsWith("rank:") -> { ClaimUi.playClick(); selectedRank = a.id.removePrefix("rank:") }
            a.id.startsWith("perm:") -> {
                val rp = d.rankPermissions.firstOrNull { it.rankName == selectedRank } ?: return
                val p = rp.permissions.firstOrNull { it.name == a.id.removePrefix("perm:") } ?: return
                // Fixed permissions, or any toggle by a non-owner, only show a toast and send
                // nothing.
                if (!p.mutable || !d.isOwner) { toast("Permissão fixa", false); return }
                ClaimUi.playClick()
                ClientPlayNetworking.send(ToggleClaimPermissionPayload(d.claimId, selectedRank, p.name))
            }
            a.id == "addmember" -> openInput("Adicionar Membro", InputPurpose.ADD_MEMBER)
            a.id == "banmember" -> openInput("Banir Jogador", InputPurpose.BAN_MEMBER)
            a.id.startsWith("member:") -> {
                val m = d.members.firstOrNull { it.uuid == a.id.removePrefix("member:") } ?: return
                // Owner rows ignore taps, so the owner can be neither re-ranked nor removed here.
                if (m.rank == "OWNER") return
                // The row is split in two: the left half opens the rank picker for that member,
                // the right half asks to remove them.
                if (mx < a.x + a.w / 2) { rankTargetUuid = m.uuid; rankTargetName = m.name; popup = PopupType.RANK_PICKER; ClaimUi.playClick() }
                else {
                    confirmText = "Remover ${ClaimUi.limpo(m.name)}?"
                    confirmAction = Runnable { ClientPlayNetworking.send(RemoveClaimMemberPayload(d.claimId, m.uuid)) }
                    popup = PopupType.CONFIRM; ClaimUi.playClick()
                }
            }

            a.id.startsWith("set:") -> {
                val s = settingsList(d).firstOrNull { it.name == a.id.removePrefix("set:") } ?: return
                // Read-only settings ignore the tap with no feedback.
                if (!s.mutable) return
                ClaimUi.playClick(); ClientPlayNetworking.send(ToggleClaimSettingPayload(d.claimId, s.name))
            }
            a.id == "admsearch" -> openInput("Buscar nome/dono/UUID/clan", InputPurpose.ADMIN_SEARCH)
            a.id == "admtransfer" -> openInput("Transferir para jogador", InputPurpose.TRANSFER_OWNER)
            a.id == "admvisualize" -> { ClaimUi.playClick(); ClientPlayNetworking.send(VisualizeClaimPayload(d.claimId)) }
            a.id == "admteleport" -> { ClaimUi.playClick(); ClientPlayNetworking.send(TeleportClaimPayload(d.claimId)) }
            a.id == "admdelete" -> {
                confirmText = "Deletar ${ClaimUi.limpo(d.displayName)}?"
                confirmAction = Runnable { ClientPlayNetworking.send(DeleteClaimPayload(UUID.fromString(d.claimId))) }
                popup = PopupType.CONFIRM; ClaimUi.playClick()
            }
        }
    }

    /**
     * Entering edit mode clears any earlier anchor and hides the panel, so the next map taps go to
     * the grid.
     */
    private fun beginEdit(mode: EditMode, claimId: String) {
        editMode = mode; editClaimId = claimId
        editAnchorCX = null; editAnchorCZ = null
        showDetailPanel = false
        ClaimUi.playClick()
        toast(if (mode == EditMode.RESIZE) "Toque 2 pontos para redimensionar" else "Toque 2 pontos para a subdivisão", true)
    }

    /**
     * Clickable action button: id routes the tap in dispatchDetailAction, x/y/w/h is its hit
     * rectangle.
     */
    @Environment(EnvType.CLIENT)
    private class Acao(val id: String, val x: Int, val y: Int, val w: Int, val h: Int, val label: String, val cor: Int)

    @Environment(EnvType.CLIENT)
    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RANK_PICKER }
    /**
     * Popup state; CONFIRM uses confirmText and confirmAction.
     */
    private var popup = PopupType.NONE
    private var confirmText = ""
    private var confirmAction: Runnable? = null
    /**
     * Member targeted by the RANK_PICKER popup, set from the left half of a member row.
     */
    private var rankTargetUuid = ""
    private var rankTargetName = ""


    @Environment(EnvType.CLIENT)
    private enum class EditMode { NONE, RESIZE, SUBDIVISION }
    private var editMode = EditMode.NONE
    private var editClaimId = ""
    /**
     * A null anchor means no corner has been chosen yet; confirmEdit refuses to send in that
     * state.
     */
    private var editAnchorCX: Int? = null; private var editAnchorCZ: Int? = null
    /**
     * Second corner of the edit area, in 4x4-block cells.
     */
    private var editHoverCX = 0; private var editHoverCZ = 0

    @Environment(EnvType.CLIENT)
    private enum class ViewMode { MAP, MY_CLAIMS }

    /**
     * ADMIN buttons are built only when the detail's canAdmin is true.
     */
    @Environment(EnvType.CLIENT)
    private enum class DetailTab { INFO, PERMS, MEMBERS, SETTINGS, ADMIN }

    @Environment(EnvType.CLIENT)
    private enum class InputPurpose { RENAME_CLAIM, ADD_MEMBER, BAN_MEMBER, ADMIN_SEARCH, TRANSFER_OWNER }
}
