/*
 * Draws and drives a client-side clan management screen with five tabs (member roster, pending
 * invites, clan ranking, help text and a booster shop) and one modal popup layer for text input,
 * confirmation, results and rank choice. All shown data is read every frame from ClanClientData,
 * and clan actions are sent through ClanNetworking; the screen keeps only layout, scroll, hover
 * and popup state. Each draw pass first clears and then recomputes the hover flags, and the click
 * handlers act only on those flags, so a click targets what the last frame drew. Scrolling comes
 * from the wheel or from left-button dragging, which turns accumulated pixels into whole rows.
 */
package com.veldanix.clan.client

import com.veldanix.gts.common.util.CurrencyFormatter
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * The initializer only builds the screen; the panel rectangle (guiLeft, guiTop, guiW, guiH) is
 * computed in method_25426, so every layout coordinate below is relative to it and valid only
 * after that call.
 */
@Environment(EnvType.CLIENT)
class ClanScreen : class_437(class_2561.method_43471("screen.leangts_clan.title")) {

    /**
     * Panel size bounds: the panel takes the window size minus 16 pixels, clamped between the MIN
     * and MAX values on each axis.
     */
    companion object {
        private const val GUI_W_MAX = 480
        private const val GUI_H_MAX = 340
        private const val GUI_W_MIN = 320
        private const val GUI_H_MIN = 220
    }

    /**
     * Entry order matters: tab i in drawHeader and method_25402 maps to ViewMode.entries[i], so it
     * must stay aligned with the five tab labels and the size of tabHovered.
     */
    private enum class ViewMode { CLAN, INVITES, LEADERBOARD, FAQ, SHOP }

    /**
     * Colours are packed ARGB integers built by c; an alpha of 255 makes them opaque.
     */
    private val PANEL_BG = c(10, 12, 18, 255)
    private val SECTION_BG = c(14, 16, 24, 255)
    private val BORDER_COLOR = c(50, 60, 90, 255)
    private val BORDER_HIGHLIGHT = c(60, 100, 180, 255)
    private val ACCENT_GOLD = c(80, 200, 220, 255)
    private val ACCENT_AMBER = c(60, 180, 255, 255)
    private val ACCENT_RED = c(255, 80, 100, 255)
    private val ACCENT_GREEN = c(80, 255, 150, 255)
    private val TEXT_PRIMARY = c(220, 230, 245, 255)
    private val TEXT_SECONDARY = c(150, 160, 185, 255)
    private val TEXT_DIM = c(90, 100, 125, 255)

    /**
     * Fallback face texture that getSkinTexture returns until a player's real skin is known.
     */
    private val DEFAULT_SKIN: class_2960 =
        class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png")

    /**
     * Panel origin and size, set in method_25426; all draw and hit-test code derives positions
     * from these four values.
     */
    private var guiLeft = 0
    private var guiTop = 0
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX

    private var viewMode = ViewMode.CLAN
    /**
     * Hover flags are cleared at the start of every draw pass and set again while drawing; the
     * click handlers only read them, so they reflect the latest frame.
     */
    private val tabHovered = BooleanArray(5)
    private var createClanHovered = false
    private var inviteHovered = false
    private var renameHovered = false
    private var colorHovered = false
    private var upgradeHovered = false
    private var leaveHovered = false
    private var hoveredMemberIndex = -1
    private var memberPromoteHovered = false
    private var memberKickHovered = false
    /**
     * Index of the first visible member row. Unlike the other tab offsets it is not reset on tab
     * switch; drawClanTab clamps it if the roster shrinks.
     */
    private var memberScrollOffset = 0

    private var memberScrollDragging = false
    private var memberScrollDragStartY = 0
    private var memberScrollDragStartOffset = 0

    /**
     * First visible row of each scrolling list; the FAQ offset counts 10-pixel text lines. Each is
     * clamped to its maximum while drawing, so a value left over from a longer list is corrected
     * on the next frame.
     */
    private var lbScrollOffset = 0
    private var invitesScrollOffset = 0
    private var faqScrollOffset = 0
    private var shopScrollOffset = 0
    /**
     * The hovered invite is stored as an absolute list index (scroll offset already added), with
     * separate flags saying which of its two buttons is under the cursor.
     */
    private var hoveredInviteIndex = -1
    private var inviteAcceptHovered = false
    private var inviteDeclineHovered = false

    /**
     * One buyable booster: key is sent to ClanNetworking.buyClanBooster, multi is shown cut to an
     * integer, durationMin is in minutes, cost uses the same gold units as
     * ClanClientData.goldBalance, and color tints the row.
     */
    private data class ShopEntry(val key: String, val name: String, val multi: Double, val durationMin: Long, val cost: Long, val color: Int)
    /**
     * Built lazily because it calls c, an instance method; list order is the display order and the
     * index used by the shop hover arrays.
     */
    private val shopItems: List<ShopEntry> by lazy { listOf(
        ShopEntry("exp",          "EXP",              2.0,   60L,   120_000L,    c(85, 255, 255, 255)),
        ShopEntry("bp",           "Battle Points",    2.0,   30L,  1_000_000L,   c(85, 255, 255, 255)),
        ShopEntry("daycare",      "Daycare",          2.0,   60L,   120_000L,    c(255, 153, 102, 255)),
        ShopEntry("passe",        "Passe",            2.0,   60L,   120_000L,    c(255, 215, 0, 255)),
        ShopEntry("safaricoins",  "Safari Coins",     2.0,   60L,   120_000L,    c(46, 139, 87, 255)),
        ShopEntry("money",        "Money",            2.0,   30L,  1_000_000L,   c(85, 255, 85, 255)),
        ShopEntry("gold",         "Gold",             2.0,   60L,   180_000L,    c(255,200, 60,255)),
        ShopEntry("poke_exp",     "Pokémon EXP",      2.0,   60L,   250_000L,    c(170, 0, 170, 255)),
        ShopEntry("poke_level",   "Pokémon Level",    2.0,   60L,   250_000L,    c(255, 85, 255, 255)),
        ShopEntry("breed",        "Breed",            2.0,   60L,   250_000L,    c(160, 32, 240, 255)),
        ShopEntry("tokenseventos","Tokens de Eventos", 2.0,   30L,  1_000_000L,   c(255,105, 180,255))
    ) }
    /**
     * One flag per shop item (eleven, matching shopItems), indexed by absolute item index rather
     * than visible row.
     */
    private val shopItemHovered = BooleanArray(11)
    private var hoveredShopItemIndex = -1

    /**
     * Vertical drag distance not yet turned into scroll rows, and whether the drag went far enough
     * that the next left press must be swallowed instead of treated as a click.
     */
    private var dragAccumY = 0.0
    private var dragConsumed = false
    private val DRAG_CLICK_THRESHOLD = 6.0

    /**
     * Only one popup is open at a time; while it is not NONE, clicks, wheel and drag input never
     * reach the tabs underneath.
     */
    private var popup = PopupType.NONE
    private var popupTitle = ""
    private var popupMessage = ""
    private var popupTextInput = ""
    private var popupSuccess = false
    /**
     * Work to run when a CONFIRM popup is accepted; it captures the values it needs (member UUID,
     * shop key) when the popup is opened.
     */
    private var popupConfirmAction: Runnable? = null
    /**
     * Decides what submitTextInput does with the typed text and whether autocomplete is active.
     */
    private var inputPurpose = InputPurpose.CREATE_CLAN_NAME
    /**
     * Holds the clan name between the two steps of clan creation, until the tag dialog is
     * submitted.
     */
    private var pendingCreateClanName = ""

    private var popupOkHovered = false
    private var popupConfirmHovered = false
    private var popupCancelHovered = false
    private var popupSubmitHovered = false

    /**
     * Target of the rank selector popup, copied from the hovered member when its Cargo button is
     * clicked.
     */
    private var selectedMemberUuid: UUID? = null
    private var selectedMemberName = ""
    private var selectedMemberRole = ""
    /**
     * RANK_NAMES and RANK_COLORS are parallel arrays for the two selectable ranks;
     * rankOptionHovered has one flag per option.
     */
    private val rankOptionHovered = BooleanArray(2)
    private val RANK_NAMES = arrayOf("ADMIN", "MEMBER")
    private val RANK_COLORS = intArrayOf(c(255, 85, 255, 255), c(255, 85, 85, 255))

    /**
     * Suggestions for the invite field, taken from ClanClientData.allPlayerNames; the offset
     * selects which five rows are shown.
     */
    private var autocompleteSuggestions: List<String> = emptyList()
    private var hoveredSuggestionIndex = -1
    private var autocompleteScrollOffset = 0

    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RESULT, RANK_SELECTOR }
    private enum class InputPurpose {
        CREATE_CLAN_NAME, CREATE_CLAN_TAG, INVITE_MEMBER, RENAME_CLAN, SET_TAG_COLOR
    }

    /**
     * Runs when the screen is set up: computes the centred panel and asks the server for fresh
     * data.
     */
    override fun method_25426() {
        super.method_25426()
        // Example: a 400x260 window gives guiW = min(480, max(320, 384)) = 384 and guiH = min(340,
        // max(220, 244)) = 244, so guiLeft = 8 and guiTop = 8. On a window narrower than 336 the
        // minimum wins and guiLeft goes negative, pushing the panel past both edges.
        guiW = min(GUI_W_MAX, max(GUI_W_MIN, field_22789 - 16))
        guiH = min(GUI_H_MAX, max(GUI_H_MIN, field_22790 - 16))
        guiLeft = (field_22789 - guiW) / 2
        guiTop = (field_22790 - guiH) / 2
        // Sempre pede um sync ao abrir; convites e ranking só se o cache tiver mais de 60s.
        ClanNetworking.requestDataSync()
        // The 60-second staleness window here is looser than the 30-second one used on tab
        // switches in method_25402.
        val d = ClanClientData
        if (d.isInvitesStale(60_000L)) ClanNetworking.requestInvites()
        if (d.isLeaderboardStale(60_000L)) ClanNetworking.requestLeaderboard()
    }

    override fun method_25421(): Boolean = false
    /**
     * Empty body replaces the inherited implementation; the full-screen tint is painted at the
     * start of method_25394 instead.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    fun refreshData() { /* Data is already in ClanClientData — no-op */ }

    /**
     * Called when a player-name list arrives; re-filters only while the invite dialog is open, so
     * suggestions catch up with text typed before the names arrived.
     */
    fun onPlayerNamesReceived() {
        if (popup == PopupType.TEXT_INPUT && inputPurpose == InputPurpose.INVITE_MEMBER) {
            refreshAutocompleteSuggestions()
        }
    }

    /**
     * Replaces any open popup with a RESULT popup showing the server's message, then asks for a
     * new data sync so the tabs show the outcome. popupTitle is left as it was because the result
     * popup does not draw it.
     */
    fun handleActionResult(success: Boolean, message: String) {
        popup = PopupType.RESULT
        popupSuccess = success
        popupMessage = message
        ClanNetworking.requestDataSync()
    }

    /**
     * Per-frame draw: tint, panel, hover reset, header, one tab body, the inherited call, then the
     * popup on top. Hover flags must be reset before any tab draws, or a flag from a tab no longer
     * shown would stay true and trigger its click action.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        ctx.method_25294(0, 0, field_22789, field_22790, c(0, 0, 0, 180))
        drawPanel(ctx, guiLeft, guiTop, guiW, guiH)

        for (i in tabHovered.indices) tabHovered[i] = false
        createClanHovered = false; inviteHovered = false; renameHovered = false
        colorHovered = false; upgradeHovered = false; leaveHovered = false
        hoveredMemberIndex = -1; memberPromoteHovered = false; memberKickHovered = false
        hoveredInviteIndex = -1; inviteAcceptHovered = false; inviteDeclineHovered = false
        hoveredShopItemIndex = -1
        for (i in shopItemHovered.indices) shopItemHovered[i] = false

        drawHeader(ctx, mouseX, mouseY)
        val data = ClanClientData
        // Without a clan, the CLAN and SHOP tabs both show the create-clan prompt; invites,
        // ranking and FAQ still work.
        if (!data.hasClan && (viewMode == ViewMode.CLAN || viewMode == ViewMode.SHOP)) {
            drawNoClanView(ctx, mouseX, mouseY)
        } else {
            when (viewMode) {
                ViewMode.CLAN -> drawClanTab(ctx, mouseX, mouseY)
                ViewMode.INVITES -> drawInvitesTab(ctx, mouseX, mouseY)
                ViewMode.LEADERBOARD -> drawLeaderboardTab(ctx, mouseX, mouseY)
                ViewMode.FAQ -> drawFaqTab(ctx, mouseX, mouseY)
                ViewMode.SHOP -> drawShopTab(ctx, mouseX, mouseY)
            }
        }

        // The popup is drawn after the inherited call so it covers anything that call draws.
        super.method_25394(ctx, mouseX, mouseY, delta)
        if (popup != PopupType.NONE) {
            // The popup layer is shifted 400 units in depth inside a push/pop pair, keeping it
            // above the screen content; the pop restores the pose for the next frame.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(0.0f, 0.0f, 400.0f)
            ctx.method_25294(0, 0, field_22789, field_22790, c(0, 0, 0, 160))
            drawPopup(ctx, mouseX, mouseY)
            ctx.method_51448().method_22909()
        }
    }

    /**
     * Flat panel with 2-pixel coloured edges: top, bottom, left and right strips painted over the
     * background fill.
     */
    private fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)
        ctx.method_25294(x, y, x + w, y + 2, ACCENT_GOLD)
        ctx.method_25294(x, y + h - 2, x + w, y + h, ACCENT_AMBER)
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)
        ctx.method_25294(x + w - 2, y, x + w, y + h, ACCENT_AMBER)
    }

    /**
     * Draws the 24-pixel header strip with the five tab buttons left to right and the gold balance
     * right-aligned; it also sets tabHovered, which method_25402 reads.
     */
    private fun drawHeader(ctx: class_332, mouseX: Int, mouseY: Int) {
        val hy = guiTop + 2; val hh = 24
        ctx.method_25294(guiLeft + 2, hy, guiLeft + guiW - 2, hy + hh, c(30, 22, 15, 230))
        ctx.method_25294(guiLeft + 2, hy, guiLeft + guiW - 2, hy + 2, ACCENT_GOLD)
        ctx.method_25294(guiLeft + 2, hy + hh - 1, guiLeft + guiW - 2, hy + hh, ACCENT_AMBER)

        val tabNames = arrayOf("Clã", "Convites", "Ranking", "FAQ", "Loja")
        val modes = ViewMode.entries.toTypedArray()
        var tabX = guiLeft + 8; val tabY = hy + 5; val tabH = 14
        for (i in 0 until 5) {
            // Each tab is as wide as its label plus 12 pixels of padding, with 3 pixels between
            // tabs, so tab positions depend on the font's text widths.
            val tw = field_22793.method_1727(tabNames[i]) + 12
            tabHovered[i] = mouseX in tabX until tabX + tw && mouseY in tabY until tabY + tabH
            drawTabButton(ctx, tabX, tabY, tw, tabH, tabNames[i], viewMode == modes[i], tabHovered[i])
            tabX += tw + 3
        }
        val balText = "Gold: ${fmt(ClanClientData.goldBalance)}"
        ctx.method_51433(field_22793, balText, guiLeft + guiW - field_22793.method_1727(balText) - 8, hy + 8, ACCENT_AMBER, true)
    }

    /**
     * Centred prompt for players without a clan; the create button is always enabled and its hover
     * flag drives the click in method_25402.
     */
    private fun drawNoClanView(ctx: class_332, mouseX: Int, mouseY: Int) {
        val cx = guiLeft + guiW / 2; val cy = guiTop + guiH / 2 - 30
        ctx.method_25300(field_22793, "§lVocê não está em um clã", cx, cy, TEXT_SECONDARY)
        ctx.method_25300(field_22793, "Crie um clã ou veja a aba Convites para entrar em um.", cx, cy + 14, TEXT_DIM)
        createClanHovered = drawButton(ctx, cx - 60, cy + 36, 120, 22, "§6Criar Clã", mouseX, mouseY, true)
    }

    /**
     * Draws the clan summary card, five action buttons enabled through
     * ClanClientData.hasPermission, and the scrollable member table, setting the hover flags that
     * handleClanTabClick reads.
     */
    private fun drawClanTab(ctx: class_332, mouseX: Int, mouseY: Int) {
        val data = ClanClientData
        val cx = guiLeft + 6; val cw = guiW - 12; val cy = guiTop + 28; val hh = 32
        // Proportional column widths as fraction of cw
        val roleColX = cx + (cw * 45 / 100)      // 45% from left
        // Both columns scale with the content width; with cw = 468 the role column starts 210
        // pixels and the status column 336 pixels from cx.
        val statusColX = cx + (cw * 72 / 100)     // 72% from left
        ctx.method_25294(cx, cy, cx + cw, cy + hh, SECTION_BG)
        ctx.method_25294(cx, cy, cx + cw, cy + 2, ACCENT_GOLD)
        ctx.method_25294(cx, cy + hh - 1, cx + cw, cy + hh, BORDER_COLOR)
        ctx.method_25294(cx, cy, cx + 1, cy + hh, BORDER_COLOR); ctx.method_25294(cx + cw - 1, cy, cx + cw, cy + hh, BORDER_COLOR)

        val nameX = cx + 8
        ctx.method_51433(field_22793, "§l" + stripMini(data.clanName), nameX, cy + 5, ACCENT_GOLD, true)
        ctx.method_51433(field_22793, "[${data.clanTag}]  Membros: ${data.members.size}/${data.capacity}  Upgrade: Nv.${data.upgrade}", nameX, cy + 18, TEXT_SECONDARY, true)
        val roleText = "Seu cargo: ${formatRole(data.selfRole)}"
        val rtw = field_22793.method_1727(roleText)
        ctx.method_51433(field_22793, roleText, cx + cw - rtw - 6, cy + 5, ACCENT_AMBER, true)
        // The cost line is hidden when nextUpgradeCost is zero or negative.
        if (data.nextUpgradeCost > 0) {
            val up = "Próximo upgrade: ${fmt(data.nextUpgradeCost)} gold"
            val upw = field_22793.method_1727(up)
            ctx.method_51433(field_22793, up, cx + cw - upw - 6, cy + 18, TEXT_SECONDARY, true)
        }

        // Five equal buttons share the width minus four 3-pixel gaps: with cw = 468, abw = (468 -
        // 12) / 5 = 91.
        val bRow = cy + hh + 4; val abh = 16; val absp = 3; val totalBtns = 5; val abw = (cw - (totalBtns - 1) * absp) / totalBtns
        var bx = cx
        inviteHovered = drawButton(ctx, bx, bRow, abw, abh, "§eConvidar", mouseX, mouseY, data.hasPermission("INVITE_MEMBERS"))
        bx += abw + absp
        renameHovered = drawButton(ctx, bx, bRow, abw, abh, "Renomear", mouseX, mouseY, data.hasPermission("RENAME"))
        bx += abw + absp
        colorHovered = drawButton(ctx, bx, bRow, abw, abh, "Cor da Sigla", mouseX, mouseY, data.hasPermission("SET_TAG_COLOR"))
        bx += abw + absp
        val canUpgrade = data.hasPermission("UPGRADE_CLAN")
        upgradeHovered = drawButton(ctx, bx, bRow, abw, abh, "§bAprimorar", mouseX, mouseY, canUpgrade)
        bx += abw + absp
        // Leaving is always enabled; owners get the disband label and a different confirm action
        // in handleClanTabClick.
        leaveHovered = drawButton(ctx, bx, bRow, abw, abh, if (data.isOwner) "§cDesfazer" else "§cSair", mouseX, mouseY, true)

        // The member list fills the rest of the panel: mly sits 84 pixels below guiTop, so mlh =
        // guiH - 90 (250 at the maximum height), and with 22-pixel rows vr = 11, one of which is
        // the header.
        val mly = bRow + abh + 4; val mlh = guiTop + guiH - mly - 6; val mrh = 22
        // At least two rows: header plus one member
        var vr = mlh / mrh; if (vr < 2) vr = 2
        ctx.method_25294(cx, mly, cx + cw, mly + mlh, c(20, 16, 12, 255))
        ctx.method_25294(cx, mly, cx + cw, mly + 1, BORDER_COLOR)
        ctx.method_25294(cx, mly + mlh - 1, cx + cw, mly + mlh, BORDER_COLOR)
        ctx.method_25294(cx, mly, cx + 1, mly + mlh, BORDER_COLOR)
        ctx.method_25294(cx + cw - 1, mly, cx + cw, mly + mlh, BORDER_COLOR)

        // Column headers at proportional X positions
        ctx.method_51433(field_22793, "§lJogador", cx + 26, mly + 4, TEXT_DIM, true)
        ctx.method_51433(field_22793, "§lCargo", roleColX, mly + 4, TEXT_DIM, true)
        ctx.method_51433(field_22793, "§lStatus", statusColX, mly + 4, TEXT_DIM, true)
        ctx.method_25294(cx + 4, mly + 15, cx + cw - 4, mly + 16, c(80, 60, 35, 60))

        val members = data.members
        // dataRows excludes the header row; maxScroll is the highest first index, so 25 members
        // and 10 rows give 15.
        val dataRows = vr - 1
        val maxScroll = max(0, members.size - dataRows)
        // Clamping here keeps the offset valid when members leave between frames.
        if (memberScrollOffset > maxScroll) memberScrollOffset = maxScroll

        // Rows are clipped to the list interior below the header; the clip is closed right after
        // the loop so the scrollbar and hover buttons are not cut.
        ctx.method_44379(cx + 1, mly + 16, cx + cw - 1, mly + mlh - 1)
        for (i in 0 until dataRows) {
            if (i + memberScrollOffset >= members.size) break
            // ry is the row's top edge; row i shows member i + memberScrollOffset.
            val m = members[i + memberScrollOffset]; val ry = mly + 16 + i * mrh
            val rh = mouseX in (cx + 1) until (cx + cw - 1) && mouseY in ry until ry + mrh
            // hoveredMemberIndex is an absolute roster index, used later to place the action
            // buttons and by handleClanTabClick.
            if (rh) { hoveredMemberIndex = i + memberScrollOffset; ctx.method_25294(cx + 1, ry, cx + cw - 1, ry + mrh, c(60, 45, 25, 80)) }
            if (i > 0) ctx.method_25294(cx + 4, ry, cx + cw - 4, ry + 1, c(80, 60, 35, 40))
            drawPlayerFace(ctx, getSkinTexture(m.uuid), cx + 6, ry + 3, 14)
            // Name: clip if too long
            val nameMaxW = roleColX - (cx + 26) - 6
            // Names wider than the space before the role column lose one character at a time until
            // the name plus '..' fits, keeping at least one character.
            var nm = m.name
            if (field_22793.method_1727(nm) > nameMaxW) { while (field_22793.method_1727("$nm..") > nameMaxW && nm.length > 1) nm = nm.dropLast(1); nm = "$nm.." }
            ctx.method_51433(field_22793, nm, cx + 26, ry + 6, TEXT_PRIMARY, true)
            ctx.method_51433(field_22793, formatRole(m.role), roleColX, ry + 6, roleColor(m.role), true)
            ctx.method_51433(field_22793, if (m.online) "Online" else "Offline", statusColX, ry + 6, if (m.online) ACCENT_GREEN else TEXT_DIM, true)
        }
        ctx.method_44380()

        // A scrollbar appears only when the roster overflows. The thumb matches the visible
        // fraction, at least 16 pixels: with sth = 234, 10 of 25 rows gives th = 93, and offset 15
        // of 15 puts the thumb at sty + 141, the bottom.
        if (members.size > dataRows) {
            val stx = cx + cw - 8; val sty = mly + 16; val sth = mlh - 16
            ctx.method_25294(stx, sty, stx + 6, sty + sth, c(40, 30, 20, 200))
            val r = dataRows.toFloat() / members.size; val th = max(16, (sth * r).toInt())
            val ty = sty + if (maxScroll > 0) ((memberScrollOffset.toFloat() / maxScroll) * (sth - th)).toInt() else 0
            ctx.method_25294(stx, ty, stx + 6, ty + th, ACCENT_AMBER)
            ctx.method_25294(stx, ty, stx + 6, ty + 1, ACCENT_GOLD)
        }

        // Action buttons for the hovered row are drawn after the clip is closed, at the row's
        // right side; they never appear for yourself or for the owner, and each needs its own
        // permission.
        if (hoveredMemberIndex in members.indices) {
            val hm = members[hoveredMemberIndex]; val ry = mly + 16 + (hoveredMemberIndex - memberScrollOffset) * mrh
            // The local player's UUID from the client session, compared with the row's UUID to
            // hide actions on yourself.
            val selfId = class_310.method_1551().method_1548().method_44717()
            if (hm.uuid != selfId && hm.role != "OWNER") {
                val abx = cx + cw - 50
                if (data.hasPermission("PROMOTE_MEMBERS")) {
                    // The promote and kick boxes are each 38 pixels wide on either side of abx,
                    // inset 2 pixels from the row's top and bottom.
                    memberPromoteHovered = mouseX in (abx - 40) until (abx - 2) && mouseY in (ry + 2) until (ry + mrh - 2)
                    ctx.method_25294(abx - 40, ry + 2, abx - 2, ry + mrh - 2, if (memberPromoteHovered) c(80, 160, 220, 200) else c(50, 100, 140, 180))
                    ctx.method_25300(field_22793, "Cargo", abx - 21, ry + 7, TEXT_PRIMARY)
                }
                if (data.hasPermission("KICK_MEMBERS")) {
                    memberKickHovered = mouseX in (abx + 2) until (abx + 40) && mouseY in (ry + 2) until (ry + mrh - 2)
                    ctx.method_25294(abx + 2, ry + 2, abx + 40, ry + mrh - 2, if (memberKickHovered) c(220, 60, 60, 200) else c(140, 40, 40, 180))
                    ctx.method_25300(field_22793, "Expulsar", abx + 21, ry + 7, TEXT_PRIMARY)
                }
            }
        }
    }

    /**
     * Lists pending invites with accept and decline buttons; hover is recorded by absolute invite
     * index for handleInvitesTabClick.
     */
    private fun drawInvitesTab(ctx: class_332, mouseX: Int, mouseY: Int) {
        val cx = guiLeft + 6; val cy = guiTop + 28; val cw = guiW - 12; val ch = guiH - 36
        ctx.method_25294(cx, cy, cx + cw, cy + ch, SECTION_BG)
        ctx.method_25294(cx, cy, cx + cw, cy + 2, ACCENT_AMBER)
        ctx.method_25294(cx, cy, cx + 1, cy + ch, BORDER_COLOR); ctx.method_25294(cx + cw - 1, cy, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_25294(cx, cy + ch - 1, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_51433(field_22793, "§lConvites pendentes", cx + 8, cy + 6, ACCENT_GOLD, true)
        val invites = ClanClientData.pendingInvites
        if (invites.isEmpty()) {
            ctx.method_25300(field_22793, "Nenhum convite pendente.", cx + cw / 2, cy + ch / 2 - 4, TEXT_DIM)
            return
        }
        // Visible rows are the panel height minus the 24-pixel title area and 4 pixels of margin,
        // divided by the 26-pixel row: at guiH 340, (304 - 28) / 26 = 10.
        val rowH = 26; val startY = cy + 24; val visible = (ch - 24 - 4) / rowH
        val maxScroll = max(0, invites.size - visible)
        if (invitesScrollOffset > maxScroll) invitesScrollOffset = maxScroll
        ctx.method_44379(cx + 1, startY, cx + cw - 1, cy + ch - 2)
        for (i in 0 until visible) {
            val idx = i + invitesScrollOffset; if (idx >= invites.size) break
            val inv = invites[idx]; val ry = startY + i * rowH
            ctx.method_25294(cx + 4, ry, cx + cw - 4, ry + rowH - 2, c(30, 22, 15, 220))
            ctx.method_25294(cx + 4, ry, cx + cw - 4, ry + 1, BORDER_COLOR)
            ctx.method_51433(field_22793, "§l[${inv.clanTag}] ${stripMini(inv.clanName)}", cx + 10, ry + 5, ACCENT_GOLD, true)
            // Time left is measured against the local clock each frame, so the label counts down;
            // a past expiry shows as 'agora' through formatDuration.
            val remaining = inv.expiresAt - System.currentTimeMillis()
            ctx.method_51433(field_22793, "Expira em ${formatDuration(remaining)}", cx + 10, ry + 15, TEXT_DIM, true)
            val btnY = ry + 4; val btnH = rowH - 10
            val acceptX = cx + cw - 130; val declineX = cx + cw - 64
            val aHov = mouseX in acceptX until (acceptX + 60) && mouseY in btnY until (btnY + btnH)
            val dHov = mouseX in declineX until (declineX + 58) && mouseY in btnY until (btnY + btnH)
            // Accept and decline boxes sit side by side (60 and 58 pixels wide, 6 apart), so at
            // most one of the two flags is set per frame.
            if (aHov) { hoveredInviteIndex = idx; inviteAcceptHovered = true }
            if (dHov) { hoveredInviteIndex = idx; inviteDeclineHovered = true }
            ctx.method_25294(acceptX, btnY, acceptX + 60, btnY + btnH, if (aHov) c(60, 200, 120, 255) else c(40, 160, 80, 255))
            ctx.method_25300(field_22793, "Aceitar", acceptX + 30, btnY + (btnH - 8) / 2, TEXT_PRIMARY)
            ctx.method_25294(declineX, btnY, declineX + 58, btnY + btnH, if (dHov) c(220, 60, 60, 255) else c(160, 40, 40, 255))
            ctx.method_25300(field_22793, "Recusar", declineX + 29, btnY + (btnH - 8) / 2, TEXT_PRIMARY)
        }
        ctx.method_44380()
        // Same proportional thumb as the member list, with a 14-pixel minimum.
        if (invites.size > visible) {
            val stx = cx + cw - 8; val sty = startY; val sth = ch - 24 - 4
            ctx.method_25294(stx, sty, stx + 6, sty + sth, c(40, 30, 20, 200))
            val ratio = visible.toFloat() / invites.size; val th = max(14, (sth * ratio).toInt())
            val maxS = max(0, invites.size - visible)
            val ty = sty + if (maxS > 0) ((invitesScrollOffset.toFloat() / maxS) * (sth - th)).toInt() else 0
            ctx.method_25294(stx, ty, stx + 6, ty + th, ACCENT_AMBER)
        }
    }

    /**
     * Shows the cached clan ranking; rows are read-only, so this tab sets no hover state and has
     * no click handler.
     */
    private fun drawLeaderboardTab(ctx: class_332, mouseX: Int, mouseY: Int) {
        val cx = guiLeft + 6; val cy = guiTop + 28; val cw = guiW - 12; val ch = guiH - 36
        ctx.method_25294(cx, cy, cx + cw, cy + ch, SECTION_BG)
        ctx.method_25294(cx, cy, cx + cw, cy + 2, ACCENT_AMBER)
        ctx.method_25294(cx, cy, cx + 1, cy + ch, BORDER_COLOR); ctx.method_25294(cx + cw - 1, cy, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_25294(cx, cy + ch - 1, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_51433(field_22793, "§lTop Clãs", cx + 8, cy + 6, ACCENT_GOLD, true)
        ctx.method_51433(field_22793, "§7(por número de membros)", cx + 8 + field_22793.method_1727("Top Clãs") + 8, cy + 8, TEXT_DIM, true)
        val entries = ClanClientData.leaderboard
        // An empty list is shown as still loading; the request is made in method_25426 or on tab
        // switch when the cache is stale.
        if (entries.isEmpty()) {
            ctx.method_25300(field_22793, "Carregando...", cx + cw / 2, cy + ch / 2 - 4, TEXT_DIM)
            return
        }
        val rowH = 18; val startY = cy + 24; val visible = (ch - 24 - 4) / rowH
        val maxScroll = max(0, entries.size - visible)
        if (lbScrollOffset > maxScroll) lbScrollOffset = maxScroll
        val scrollBarW = 6
        // The right clip edge stops short of the scrollbar column so row highlights and text
        // cannot cover it.
        ctx.method_44379(cx + 1, startY, cx + cw - 1 - scrollBarW - 2, cy + ch - 2)
        for (i in 0 until visible) {
            val idx = i + lbScrollOffset; if (idx >= entries.size) break
            val e = entries[idx]; val ry = startY + i * rowH
            // The viewer's own clan row gets a highlighted background.
            if (e.isOwnClan) ctx.method_25294(cx + 4, ry, cx + cw - 4 - scrollBarW, ry + rowH - 2, c(60, 45, 25, 140))
            // Columns: #rank, [tag] name, members, level
            val rankColor = when (e.rank) { 1 -> ACCENT_GOLD; 2 -> c(200, 200, 200, 255); 3 -> c(200, 130, 60, 255); else -> TEXT_SECONDARY }
            // Ranks 1 to 3 get their own colours; all later ranks use the secondary text colour.
            ctx.method_51433(field_22793, "#${e.rank}", cx + 10, ry + 5, rankColor, true)
            ctx.method_51433(field_22793, "§l[${e.tag}] ${stripMini(e.name)}", cx + 48, ry + 5, TEXT_PRIMARY, true)
            val memText = "${e.members}/${e.capacity}"
            ctx.method_51433(field_22793, memText, cx + cw - 120 - scrollBarW, ry + 5, TEXT_SECONDARY, true)
            val lvlText = "Nv.${e.upgrade}"
            ctx.method_51433(field_22793, lvlText, cx + cw - 50 - scrollBarW, ry + 5, ACCENT_AMBER, true)
        }
        ctx.method_44380()
        if (entries.size > visible) {
            val stx = cx + cw - scrollBarW - 2; val sty = startY; val sth = ch - 24 - 4
            ctx.method_25294(stx, sty, stx + scrollBarW, sty + sth, c(30, 22, 15, 180))
            val ratio = visible.toFloat() / entries.size; val th = max(14, (sth * ratio).toInt())
            val ty = sty + if (maxScroll > 0) ((lbScrollOffset.toFloat() / maxScroll) * (sth - th)).toInt() else 0
            ctx.method_25294(stx, ty, stx + scrollBarW, ty + th, ACCENT_AMBER)
            ctx.method_25294(stx, ty, stx + scrollBarW, ty + 1, ACCENT_GOLD)
        }
        // A down-arrow hint shows while more rows lie below the last visible one.
        if (entries.size > visible && lbScrollOffset < maxScroll) {
            val hintText = "▼"; val hw = field_22793.method_1727(hintText)
            ctx.method_51433(field_22793, hintText, cx + (cw - hw) / 2, cy + ch - 12, TEXT_DIM, false)
        }
    }

    /**
     * Lists the fixed shopItems with price and a buy button; buying is limited to OWNER and ADMIN
     * by selfRole, and the button colour also shows whether goldBalance covers the cost.
     */
    private fun drawShopTab(ctx: class_332, mouseX: Int, mouseY: Int) {
        val cx = guiLeft + 6; val cy = guiTop + 28; val cw = guiW - 12; val ch = guiH - 36
        ctx.method_25294(cx, cy, cx + cw, cy + ch, SECTION_BG)
        ctx.method_25294(cx, cy, cx + cw, cy + 2, ACCENT_AMBER)
        ctx.method_25294(cx, cy, cx + 1, cy + ch, BORDER_COLOR); ctx.method_25294(cx + cw - 1, cy, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_25294(cx, cy + ch - 1, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_51433(field_22793, "§lLoja do Clã", cx + 8, cy + 5, ACCENT_GOLD, true)
        ctx.method_51433(field_22793, "Boosters aplicados a todos os membros online", cx + 8, cy + 15, TEXT_DIM, true)
        ctx.method_25294(cx + 4, cy + 26, cx + cw - 4, cy + 27, c(50, 60, 90, 80))
        val canBuy = ClanClientData.selfRole == "OWNER" || ClanClientData.selfRole == "ADMIN"
        val items = shopItems
        val rowH = 30; val scrollBarW = 6; val startY = cy + 30; val visibleH = ch - 30 - 4
        // At least one row counts as visible even on a very short panel, so the list is never laid
        // out with zero rows.
        val visible = max(1, visibleH / rowH)
        val maxScroll = max(0, items.size - visible)
        if (shopScrollOffset > maxScroll) shopScrollOffset = maxScroll
        ctx.method_44379(cx + 1, startY, cx + cw - 1 - scrollBarW - 2, cy + ch - 2)
        for (i in 0 until visible) {
            val idx = i + shopScrollOffset; if (idx >= items.size) break
            val item = items[idx]; val ry = startY + i * rowH
            ctx.method_25294(cx + 4, ry, cx + cw - 4 - scrollBarW, ry + rowH - 2, c(14, 18, 32, 200))
            if (i > 0) ctx.method_25294(cx + 4, ry, cx + cw - 4 - scrollBarW, ry + 1, BORDER_COLOR)
            ctx.method_25294(cx + 8, ry + 11, cx + 16, ry + 19, item.color)
            ctx.method_51433(field_22793, "§l${item.name}", cx + 20, ry + 5, item.color, true)
            ctx.method_51433(field_22793, "${item.multi.toInt()}x · ${item.durationMin}min", cx + 20, ry + 17, TEXT_SECONDARY, true)
            val costText = "${fmt(item.cost)} gold"
            val costW = field_22793.method_1727(costText); val btnX = cx + cw - 72 - scrollBarW
            ctx.method_51433(field_22793, costText, btnX - costW - 12, ry + 11, ACCENT_AMBER, true)
            val btnY = ry + 4; val btnW = 62; val btnH = rowH - 8
            val enoughGold = ClanClientData.goldBalance >= item.cost
            // For players who cannot buy, hover is never recorded, which is what makes
            // handleShopTabClick ignore their clicks.
            val hov = canBuy && mouseX in btnX until (btnX + btnW) && mouseY in btnY until (btnY + btnH)
            if (hov) { shopItemHovered[idx] = true; hoveredShopItemIndex = idx }
            // Background priority: no permission first, then not enough gold, then hover, then the
            // normal green; an unaffordable button keeps its colour on hover but still records
            // hover.
            val btnBg = when { !canBuy -> c(20, 25, 45, 160); !enoughGold -> c(80, 30, 40, 200); hov -> c(60, 200, 120, 255); else -> c(40, 160, 80, 255) }
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, btnBg)
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + 1, if (hov && canBuy) ACCENT_GREEN else BORDER_COLOR)
            ctx.method_25300(field_22793, "Comprar", btnX + btnW / 2, btnY + (btnH - 8) / 2, if (canBuy) TEXT_PRIMARY else TEXT_DIM)
        }
        ctx.method_44380()
        if (items.size > visible) {
            val stx = cx + cw - scrollBarW - 2; val sty = startY; val sth = visibleH
            ctx.method_25294(stx, sty, stx + scrollBarW, sty + sth, c(14, 18, 32, 180))
            val ratio = visible.toFloat() / items.size; val th = max(14, (sth * ratio).toInt())
            val ty = sty + if (maxScroll > 0) ((shopScrollOffset.toFloat() / maxScroll) * (sth - th)).toInt() else 0
            ctx.method_25294(stx, ty, stx + scrollBarW, ty + th, ACCENT_AMBER)
            ctx.method_25294(stx, ty, stx + scrollBarW, ty + 1, ACCENT_GOLD)
        }
        if (!canBuy) ctx.method_25300(field_22793, "Apenas Owner e Admin podem comprar.", cx + cw / 2, cy + ch - 12, TEXT_DIM)
    }

    /**
     * Builds a fixed list of help lines every frame and draws the part inside the clip, scrolled
     * in whole 10-pixel lines.
     */
    private fun drawFaqTab(ctx: class_332, mouseX: Int, mouseY: Int) {
        val cx = guiLeft + 6; val cy = guiTop + 28; val cw = guiW - 12; val ch = guiH - 36
        ctx.method_25294(cx, cy, cx + cw, cy + ch, SECTION_BG)
        ctx.method_25294(cx, cy, cx + cw, cy + 2, ACCENT_AMBER)
        ctx.method_25294(cx, cy, cx + 1, cy + ch, BORDER_COLOR); ctx.method_25294(cx + cw - 1, cy, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_25294(cx, cy + ch - 1, cx + cw, cy + ch, BORDER_COLOR)
        ctx.method_51433(field_22793, "§lPerguntas Frequentes", cx + 8, cy + 6, ACCENT_GOLD, true)
        ctx.method_25294(cx + 4, cy + 18, cx + cw - 4, cy + 19, c(80, 60, 35, 100))

        val lineH = 10
        val contentStartY = cy + 22
        val scrollBarW = 6

        // Local line record; extraGapBefore adds spacing above section titles.
        data class FaqLine(val text: String, val color: Int, val x: Int, val extraGapBefore: Int = 0)

        val lines = ArrayList<FaqLine>()
        // Section titles are indented less than body lines and get 6 extra pixels above them.
        fun section(title: String) {
            lines.add(FaqLine("§l$title", ACCENT_AMBER, cx + 8, 6))
        }
        fun line(text: String, color: Int = TEXT_SECONDARY, indent: Int = 0) {
            lines.add(FaqLine(text, color, cx + 12 + indent))
        }

        section("Cargos do Clã")
        line("§e★ Dono §r— Líder. Pode fazer tudo:", TEXT_PRIMARY)
        line("promover, upgrade, renomear, cor, transferir, desfazer.", TEXT_SECONDARY, 4)
        line("§b✦ Admin §r— Pode convidar e expulsar membros.", TEXT_PRIMARY)
        line("§7• Membro §r— Membro comum do clã.", TEXT_PRIMARY)

        section("Chat do Clã (/cc)")
        line("§e/cc <msg> §r— Chat exclusivo do clã (todos os cargos).", TEXT_PRIMARY)
        line("Aliases: §e/clanchat §re §e/clanc", TEXT_SECONDARY)
        line("Funciona entre servidores.", TEXT_DIM)

        section("Upgrades do Clã")
        line("§eAprimorar §raumenta a capacidade de membros:", TEXT_PRIMARY)
        line("Nv.0=4  Nv.1=8  Nv.2=16  Nv.3=32  Nv.4=64 ...", TEXT_SECONDARY)
        line("Custo: 100k → 1M → 10M → 100M (×10/nível).", TEXT_SECONDARY)

        section("Trial de Clã")
        line("§e/trial convocar §r— Admin/Dono convoca a Trial.", TEXT_PRIMARY)
        line("§e/trial entrar §r— Membros entram no lobby.", TEXT_SECONDARY)
        line("Após participar: §c12h§r sem sair/deletar/ser expulso.", TEXT_SECONDARY)

        // totalH is the full content height: 17 lines of 10 pixels plus 6 pixels above each of the
        // 4 sections gives 194.
        var totalH = 0
        for (fl in lines) totalH += lineH + fl.extraGapBefore
        val visibleH = ch - 22
        // Scroll limit in lines, allowing one extra line: at guiH 340 the visible height is 282
        // and (194 - 282 + 10) / 10 is negative, so there is no scrolling; at guiH 220 it is (194
        // - 162 + 10) / 10 = 4.
        val maxFaqScroll = max(0, (totalH - visibleH + lineH) / lineH)
        if (faqScrollOffset > maxFaqScroll) faqScrollOffset = maxFaqScroll
        ctx.method_44379(cx + 1, contentStartY, cx + cw - 1 - scrollBarW - 2, cy + ch - 2)
        // Lines are placed from a start pushed up by the offset; lines outside the visible band
        // are skipped rather than left only to the clip.
        var ly = contentStartY - faqScrollOffset * lineH
        for (fl in lines) {
            ly += fl.extraGapBefore
            if (ly + lineH > contentStartY && ly < cy + ch - 2) {
                ctx.method_51433(field_22793, fl.text, fl.x, ly, fl.color, true)
            }
            ly += lineH
        }
        ctx.method_44380()

        if (maxFaqScroll > 0) {
            val stx = cx + cw - scrollBarW - 2; val sty = contentStartY; val sth = visibleH
            ctx.method_25294(stx, sty, stx + scrollBarW, sty + sth, c(30, 22, 15, 180))
            // The thumb ratio here uses pixel heights, not the row counts used in the other tabs.
            val ratio = visibleH.toFloat() / totalH; val th = max(14, (sth * ratio).toInt())
            val ty = sty + if (maxFaqScroll > 0) ((faqScrollOffset.toFloat() / maxFaqScroll) * (sth - th)).toInt() else 0
            ctx.method_25294(stx, ty, stx + scrollBarW, ty + th, ACCENT_AMBER)
            ctx.method_25294(stx, ty, stx + scrollBarW, ty + 1, ACCENT_GOLD)
            if (faqScrollOffset < maxFaqScroll) {
                val hw = field_22793.method_1727("▼")
                ctx.method_51433(field_22793, "▼", cx + (cw - hw) / 2, cy + ch - 12, TEXT_DIM, false)
            }
        }
    }

    /**
     * Dispatches on popup type; NONE draws nothing.
     */
    private fun drawPopup(ctx: class_332, mx: Int, my: Int) {
        when (popup) {
            PopupType.TEXT_INPUT -> drawTextInputPopup(ctx, mx, my)
            PopupType.CONFIRM -> drawConfirmPopup(ctx, mx, my)
            PopupType.RESULT -> drawResultPopup(ctx, mx, my)
            PopupType.RANK_SELECTOR -> drawRankSelectorPopup(ctx, mx, my)
            else -> {}
        }
    }

    /**
     * Popup frame: a translucent shadow 4 pixels larger on every side, an opaque body, and 2-pixel
     * borders in the given colour.
     */
    private fun drawPopupBg(ctx: class_332, x: Int, y: Int, w: Int, h: Int, bc: Int) {
        ctx.method_25294(x - 4, y - 4, x + w + 4, y + h + 4, c(0, 0, 0, 200))
        ctx.method_25294(x, y, x + w, y + h, c(18, 14, 10, 255))
        ctx.method_25294(x, y, x + w, y + 2, bc); ctx.method_25294(x, y + h - 2, x + w, y + h, bc)
        ctx.method_25294(x, y, x + 2, y + h, bc); ctx.method_25294(x + w - 2, y, x + w, y + h, bc)
    }

    /**
     * Centred 300x120 input dialog; the field shows the typed text, suggestions drop down below
     * it, and the submit and cancel hover flags are set for handlePopupClick.
     */
    private fun drawTextInputPopup(ctx: class_332, mx: Int, my: Int) {
        val pw = 300; val ph = 120; val px = (field_22789 - pw) / 2; val py = (field_22790 - ph) / 2
        drawPopupBg(ctx, px, py, pw, ph, ACCENT_GOLD)
        ctx.method_25300(field_22793, "§l$popupTitle", px + pw / 2, py + 10, ACCENT_GOLD)
        val fx = px + 16; val fy = py + 34; val fw = pw - 32; val fh = 20
        ctx.method_25294(fx, fy, fx + fw, fy + fh, c(30, 22, 15, 255))
        ctx.method_25294(fx, fy, fx + fw, fy + 1, BORDER_HIGHLIGHT); ctx.method_25294(fx, fy + fh - 1, fx + fw, fy + fh, BORDER_COLOR)
        // The caret blinks on the wall clock: currentTimeMillis / 500 changes parity every half
        // second, adding '_' on even halves.
        val display = popupTextInput + if (System.currentTimeMillis() / 500 % 2 == 0L) "_" else ""
        ctx.method_51433(field_22793, display, fx + 6, fy + 6, TEXT_PRIMARY, true)
        // At most five suggestions are drawn, starting at autocompleteScrollOffset, in 12-pixel
        // rows.
        if (autocompleteSuggestions.isNotEmpty()) {
            val maxVisible = 5
            val shown = min(maxVisible, autocompleteSuggestions.size)
            val sx = fx; val sy = fy + fh + 2; val sh = shown * 12 + 4
            ctx.method_25294(sx, sy, sx + fw, sy + sh, c(24, 18, 14, 240))
            // Reset only while the dropdown is shown; a stale index with no suggestions does
            // nothing because handlePopupClick checks it against the current list's indices.
            hoveredSuggestionIndex = -1
            for (i in 0 until shown) {
                val idx = i + autocompleteScrollOffset; if (idx >= autocompleteSuggestions.size) break
                val ry = sy + 2 + i * 12
                val hov = mx in sx until (sx + fw) && my in ry until (ry + 12)
                if (hov) { hoveredSuggestionIndex = idx; ctx.method_25294(sx + 2, ry, sx + fw - 2, ry + 12, c(60, 45, 25, 180)) }
                ctx.method_51433(field_22793, autocompleteSuggestions[idx], sx + 6, ry + 2, TEXT_PRIMARY, true)
            }
        }
        // Submit and cancel buttons sit 5 pixels either side of the popup's centre line.
        val bw = 80; val bh = 18; val byy = py + ph - 26
        val sbx = px + pw / 2 - bw - 5; val cbx = px + pw / 2 + 5
        popupSubmitHovered = mx in sbx until (sbx + bw) && my in byy until (byy + bh)
        popupCancelHovered = mx in cbx until (cbx + bw) && my in byy until (byy + bh)
        ctx.method_25294(sbx, byy, sbx + bw, byy + bh, if (popupSubmitHovered) c(60, 200, 120, 255) else c(40, 160, 80, 255))
        ctx.method_25300(field_22793, "Enviar", sbx + bw / 2, byy + 5, TEXT_PRIMARY)
        ctx.method_25294(cbx, byy, cbx + bw, byy + bh, if (popupCancelHovered) c(200, 60, 60, 255) else c(160, 40, 40, 255))
        ctx.method_25300(field_22793, "Cancelar", cbx + bw / 2, byy + 5, TEXT_PRIMARY)
    }

    /**
     * Two-button dialog for whatever is stored in popupConfirmAction; the message is drawn as one
     * centred line.
     */
    private fun drawConfirmPopup(ctx: class_332, mx: Int, my: Int) {
        val pw = 280; val ph = 90; val px = (field_22789 - pw) / 2; val py = (field_22790 - ph) / 2
        drawPopupBg(ctx, px, py, pw, ph, ACCENT_AMBER)
        ctx.method_25300(field_22793, "§l$popupTitle", px + pw / 2, py + 10, ACCENT_GOLD)
        ctx.method_25300(field_22793, popupMessage, px + pw / 2, py + 28, TEXT_SECONDARY)
        val bw = 70; val bh = 18; val c1 = px + pw / 2 - bw - 5; val c2 = px + pw / 2 + 5; val byy = py + ph - 28
        popupConfirmHovered = mx in c1 until (c1 + bw) && my in byy until (byy + bh)
        popupCancelHovered = mx in c2 until (c2 + bw) && my in byy until (byy + bh)
        ctx.method_25294(c1, byy, c1 + bw, byy + bh, if (popupConfirmHovered) c(60, 200, 120, 255) else c(40, 160, 80, 255))
        ctx.method_25300(field_22793, "Confirmar", c1 + bw / 2, byy + 5, TEXT_PRIMARY)
        ctx.method_25294(c2, byy, c2 + bw, byy + bh, if (popupCancelHovered) c(200, 60, 60, 255) else c(160, 40, 40, 255))
        ctx.method_25300(field_22793, "Cancelar", c2 + bw / 2, byy + 5, TEXT_PRIMARY)
    }

    /**
     * The result dialog grows 12 pixels per message line split on newlines: a two-line message
     * gives ph = 84. Border and text are green on success and red on failure.
     */
    private fun drawResultPopup(ctx: class_332, mx: Int, my: Int) {
        val lines = popupMessage.split("\n"); val ph = 60 + lines.size * 12; val pw = 280
        val px = (field_22789 - pw) / 2; val py = (field_22790 - ph) / 2
        val bc = if (popupSuccess) ACCENT_GREEN else ACCENT_RED
        drawPopupBg(ctx, px, py, pw, ph, bc)
        for ((i, line) in lines.withIndex()) ctx.method_25300(field_22793, line, px + pw / 2, py + 16 + i * 12, bc)
        val bw = 60; val bh = 18; val bx = px + (pw - bw) / 2; val byy = py + ph - 28
        popupOkHovered = mx in bx until (bx + bw) && my in byy until (byy + bh)
        // Hover brightens the button colour by 30 per channel through lighten.
        ctx.method_25294(bx, byy, bx + bw, byy + bh, if (popupOkHovered) lighten(bc, 30) else bc)
        ctx.method_25300(field_22793, "OK", bx + bw / 2, byy + 5, TEXT_PRIMARY)
    }

    /**
     * Lists the two ranks for the selected member; the current rank is marked and clicking it does
     * nothing.
     */
    private fun drawRankSelectorPopup(ctx: class_332, mx: Int, my: Int) {
        val pw = 220; val ph = 110; val px = (field_22789 - pw) / 2; val py = (field_22790 - ph) / 2
        drawPopupBg(ctx, px, py, pw, ph, ACCENT_GOLD)
        ctx.method_25300(field_22793, "§lDefinir cargo: $selectedMemberName", px + pw / 2, py + 8, ACCENT_GOLD)
        val oy = py + 26; val oh = 20
        for (i in 0 until 2) {
            val ox = px + 16; val ow = pw - 32; val yy = oy + i * (oh + 2)
            rankOptionHovered[i] = mx in ox until (ox + ow) && my in yy until (yy + oh)
            val cur = RANK_NAMES[i] == selectedMemberRole
            ctx.method_25294(ox, yy, ox + ow, yy + oh, when { cur -> c(60, 45, 25, 200); rankOptionHovered[i] -> c(50, 38, 22, 180); else -> c(30, 22, 15, 180) })
            ctx.method_51433(field_22793, formatRole(RANK_NAMES[i]), ox + 8, yy + 6, RANK_COLORS[i], true)
            if (cur) ctx.method_51433(field_22793, "(atual)", ox + ow - 60, yy + 6, TEXT_DIM, true)
        }
        val cbw = 60; val cyy = py + ph - 22; val cxx = px + (pw - cbw) / 2
        popupCancelHovered = mx in cxx until (cxx + cbw) && my in cyy until (cyy + 16)
        ctx.method_25294(cxx, cyy, cxx + cbw, cyy + 16, if (popupCancelHovered) c(200, 60, 60, 255) else c(140, 40, 40, 255))
        ctx.method_25300(field_22793, "Cancelar", cxx + cbw / 2, cyy + 4, TEXT_PRIMARY)
    }

    /**
     * Left-button press handler. Order matters: a pending drag swallows the press, an open popup
     * takes all presses, then tabs, then the create-clan button, then the active tab's own
     * handler.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Se este clique foi um drag (scroll arrastado), ignora o click.
        if (dragConsumed) { dragConsumed = false; dragAccumY = 0.0; return true }
        dragAccumY = 0.0
        if (popup != PopupType.NONE) return handlePopupClick()
        // Clicking the tab that is already active falls through to the tab's own handling instead
        // of resetting its scroll.
        for (i in 0 until 5) {
            val modes = ViewMode.entries.toTypedArray()
            if (tabHovered[i] && viewMode != modes[i]) {
                // Switching tabs resets every scroll offset except the member list and clears drag
                // state.
                playClickSound(); viewMode = modes[i]; lbScrollOffset = 0; invitesScrollOffset = 0; faqScrollOffset = 0; shopScrollOffset = 0
                dragAccumY = 0.0; dragConsumed = false
                // So pede dados do servidor se o cache estiver envelhecido (30s).
                val d = ClanClientData
                // The 30-second window means quick tab switching does not resend requests.
                if (viewMode == ViewMode.INVITES && d.isInvitesStale(30_000L)) ClanNetworking.requestInvites()
                if (viewMode == ViewMode.LEADERBOARD && d.isLeaderboardStale(30_000L)) ClanNetworking.requestLeaderboard()
                return true
            }
        }
        // Botao "Criar Clã" fica exposto no estado sem-clã (CLAN vazio) ou na loja
        val data = ClanClientData
        // Mirrors the drawing condition in method_25394: the create button exists only when the
        // clan or shop tab shows the no-clan view.
        if (!data.hasClan && (viewMode == ViewMode.CLAN || viewMode == ViewMode.SHOP)) {
            if (createClanHovered) { playClickSound(); openTextInput("Nome do clã", InputPurpose.CREATE_CLAN_NAME); return true }
        }
        // FAQ and LEADERBOARD have no click handler and fall through to the inherited handler.
        if (viewMode == ViewMode.CLAN && data.hasClan) return handleClanTabClick()
        if (viewMode == ViewMode.INVITES) return handleInvitesTabClick()
        if (viewMode == ViewMode.SHOP && data.hasClan) return handleShopTabClick()
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Checks buttons in drawing order and opens the matching popup; permissions are checked again
     * here even though disabled buttons never report hover.
     */
    private fun handleClanTabClick(): Boolean {
        val d = ClanClientData
        if (inviteHovered && d.hasPermission("INVITE_MEMBERS")) { playClickSound(); openTextInput("Convidar jogador", InputPurpose.INVITE_MEMBER); return true }
        if (renameHovered && d.hasPermission("RENAME")) { playClickSound(); openTextInput("Renomear clã", InputPurpose.RENAME_CLAN); return true }
        if (colorHovered && d.hasPermission("SET_TAG_COLOR")) { playClickSound(); openTextInput("Cor da sigla (ex: aqua, #FF5500)", InputPurpose.SET_TAG_COLOR); return true }
        if (upgradeHovered && d.hasPermission("UPGRADE_CLAN")) {
            playClickSound(); popupTitle = "Aprimorar Clã"
            // Shows the next level as the current level plus one, with the cached cost; the
            // upgrade request itself takes no arguments.
            popupMessage = "Aprimorar para nível ${d.upgrade + 1} por ${fmt(d.nextUpgradeCost)} gold?"
            popupConfirmAction = Runnable { ClanNetworking.upgradeClan() }; popup = PopupType.CONFIRM; return true
        }
        if (leaveHovered) {
            playClickSound()
            if (d.isOwner) { popupTitle = "Desfazer Clã"; popupMessage = "Isso não pode ser desfeito!"; popupConfirmAction = Runnable { ClanNetworking.disbandClan() } }
            else { popupTitle = "Sair do Clã"; popupMessage = "Tem certeza que deseja sair?"; popupConfirmAction = Runnable { ClanNetworking.leaveClan() } }
            popup = PopupType.CONFIRM; return true
        }
        // Applies again the self and owner exclusion and the permission checks used when drawing
        // the member buttons.
        if (hoveredMemberIndex in d.members.indices) {
            val hm = d.members[hoveredMemberIndex]
            val selfId = class_310.method_1551().method_1548().method_44717()
            if (hm.uuid != selfId && hm.role != "OWNER") {
                if (memberPromoteHovered && d.hasPermission("PROMOTE_MEMBERS")) {
                    playClickSound(); selectedMemberUuid = hm.uuid; selectedMemberName = hm.name; selectedMemberRole = hm.role
                    popup = PopupType.RANK_SELECTOR; return true
                }
                if (memberKickHovered && d.hasPermission("KICK_MEMBERS")) {
                    // The UUID is copied into a local so the stored Runnable kicks the member
                    // chosen now, whatever the roster looks like later.
                    playClickSound(); val ku = hm.uuid
                    popupTitle = "Expulsar Membro"; popupMessage = "Expulsar ${hm.name}?"
                    popupConfirmAction = Runnable { ClanNetworking.kickMember(ku) }; popup = PopupType.CONFIRM; return true
                }
            }
        }
        return false
    }

    /**
     * Sends accept or decline at once with the invite's clan id; no confirm popup is shown.
     */
    private fun handleInvitesTabClick(): Boolean {
        val invites = ClanClientData.pendingInvites
        if (hoveredInviteIndex !in invites.indices) return false
        val inv = invites[hoveredInviteIndex]
        if (inviteAcceptHovered) { playClickSound(); ClanNetworking.acceptInvite(inv.clanId); return true }
        if (inviteDeclineHovered) { playClickSound(); ClanNetworking.declineInvite(inv.clanId); return true }
        return false
    }

    /**
     * Checks hover, rank and gold before asking for confirmation; a shortage opens a RESULT popup
     * instead of sending anything.
     */
    private fun handleShopTabClick(): Boolean {
        if (hoveredShopItemIndex !in shopItems.indices) return false
        if (!shopItemHovered[hoveredShopItemIndex]) return false
        val canBuy = ClanClientData.selfRole == "OWNER" || ClanClientData.selfRole == "ADMIN"
        if (!canBuy) return false
        val item = shopItems[hoveredShopItemIndex]
        // Compared only with the cached balance: with 100,000 gold, any booster costing 120,000 is
        // refused here.
        if (ClanClientData.goldBalance < item.cost) {
            popupSuccess = false
            popupMessage = "Gold insuficiente!\nNecessário: ${fmt(item.cost)} gold"
            popup = PopupType.RESULT
            return true
        }
        playClickSound()
        // The key is captured before the popup opens so the confirm action buys exactly this item.
        val key = item.key
        popupTitle = "Loja do Clã"
        popupMessage = "Comprar booster de ${item.name} por ${fmt(item.cost)} gold?\nTodos os membros online receberão ${item.multi.toInt()}x por ${item.durationMin}min."
        popupConfirmAction = Runnable { ClanNetworking.buyClanBooster(key) }
        popup = PopupType.CONFIRM
        return true
    }

    /**
     * Handles a press while a popup is open. It always returns true, so presses outside the
     * popup's buttons are absorbed instead of reaching the tabs.
     */
    private fun handlePopupClick(): Boolean {
        when (popup) {
            PopupType.TEXT_INPUT -> {
                if (popupSubmitHovered) { playClickSound(); submitTextInput(); return true }
                if (popupCancelHovered) { playClickSound(); popup = PopupType.NONE; return true }
                // Picking a suggestion copies it into the field and filters again against the new
                // text.
                if (hoveredSuggestionIndex in autocompleteSuggestions.indices) { playClickSound(); popupTextInput = autocompleteSuggestions[hoveredSuggestionIndex]; refreshAutocompleteSuggestions(); return true }
            }
            PopupType.CONFIRM -> {
                // The stored action runs before the popup is closed.
                if (popupConfirmHovered) { playClickSound(); popupConfirmAction?.run(); popup = PopupType.NONE; return true }
                if (popupCancelHovered) { playClickSound(); popup = PopupType.NONE; return true }
            }
            PopupType.RESULT -> if (popupOkHovered) { playClickSound(); popup = PopupType.NONE; return true }
            PopupType.RANK_SELECTOR -> {
                for (i in 0 until 2) {
                    // Clicking the member's current rank does nothing; ADMIN maps to promoteMember
                    // and MEMBER to demoteMember.
                    if (rankOptionHovered[i] && RANK_NAMES[i] != selectedMemberRole) {
                        playClickSound()
                        selectedMemberUuid?.let { uuid ->
                            if (RANK_NAMES[i] == "ADMIN") ClanNetworking.promoteMember(uuid) else ClanNetworking.demoteMember(uuid)
                        }
                        popup = PopupType.NONE; return true
                    }
                }
                if (popupCancelHovered) { playClickSound(); popup = PopupType.NONE; return true }
            }
            else -> {}
        }
        return true
    }

    /**
     * Resets text, suggestions and scroll for a new input dialog; for invites it also requests the
     * player-name list, which arrives later through onPlayerNamesReceived.
     */
    private fun openTextInput(title: String, purpose: InputPurpose) {
        popupTitle = title; popupTextInput = ""; inputPurpose = purpose; popup = PopupType.TEXT_INPUT
        autocompleteSuggestions = emptyList(); autocompleteScrollOffset = 0; hoveredSuggestionIndex = -1
        if (purpose == InputPurpose.INVITE_MEMBER) ClanNetworking.requestPlayerNames()
    }

    /**
     * Whitespace-only input is ignored and leaves the dialog open; otherwise the trimmed text is
     * sent according to inputPurpose and the dialog closes.
     */
    private fun submitTextInput() {
        val t = popupTextInput.trim(); if (t.isEmpty()) return
        when (inputPurpose) {
            // Clan creation takes two dialogs: the name is stored and the tag dialog opens at
            // once, returning before the final close so that dialog stays up.
            InputPurpose.CREATE_CLAN_NAME -> { pendingCreateClanName = t; popup = PopupType.NONE; openTextInput("Sigla do clã (máx 4 caracteres)", InputPurpose.CREATE_CLAN_TAG); return }
            // The tag is cut to its first four characters, so 'ABCDE' becomes 'ABCD'.
            InputPurpose.CREATE_CLAN_TAG -> { val tag = t.take(4); ClanNetworking.createClan(pendingCreateClanName, tag) }
            InputPurpose.INVITE_MEMBER -> ClanNetworking.invitePlayer(t)
            InputPurpose.RENAME_CLAN -> ClanNetworking.renameClan(t)
            InputPurpose.SET_TAG_COLOR -> ClanNetworking.setTagColor(t)
        }
        popup = PopupType.NONE
    }

    /**
     * Filters suggestions again after every text change and resets the dropdown's scroll and
     * hover.
     */
    private fun refreshAutocompleteSuggestions() {
        autocompleteScrollOffset = 0; hoveredSuggestionIndex = -1
        if (inputPurpose == InputPurpose.INVITE_MEMBER && popupTextInput.isNotEmpty()) {
            val lower = popupTextInput.lowercase()
            // Case-insensitive prefix match, capped at 50 names: typing 'ab' matches both 'Abc1'
            // and 'abz'; empty text or another purpose clears the list.
            autocompleteSuggestions = ClanClientData.allPlayerNames.filter { it.lowercase().startsWith(lower) }.take(50)
        } else autocompleteSuggestions = emptyList()
    }

    /**
     * Key code 256 closes an open popup first, and closes the screen only when none is open. While
     * the text dialog is open, 257 submits, 259 removes the last character and 258 takes the first
     * suggestion; other keys go to the inherited handler.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) { if (popup != PopupType.NONE) { popup = PopupType.NONE; return true }; method_25419(); return true }
        if (popup == PopupType.TEXT_INPUT) {
            when (keyCode) {
                257 -> { submitTextInput(); return true }
                259 -> { if (popupTextInput.isNotEmpty()) { popupTextInput = popupTextInput.dropLast(1); refreshAutocompleteSuggestions(); return true } }
                258 -> { if (autocompleteSuggestions.isNotEmpty()) { popupTextInput = autocompleteSuggestions[0]; refreshAutocompleteSuggestions(); return true } }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Characters are appended only in the text dialog, up to 32 characters; those with codes
        // below 32 are ignored.
        if (popup == PopupType.TEXT_INPUT && popupTextInput.length < 32 && chr.code >= 32) { popupTextInput += chr; refreshAutocompleteSuggestions(); return true }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Wheel input: an open popup absorbs it and scrolls only the suggestion list; otherwise the
     * active tab's offset moves one row per wheel unit.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        if (popup != PopupType.NONE) {
            if (popup == PopupType.TEXT_INPUT && autocompleteSuggestions.isNotEmpty()) {
                val maxScroll = max(0, autocompleteSuggestions.size - 5)
                // Subtracting vertical means a positive wheel value moves toward the top: offset 3
                // with vertical 1.0 becomes 2. The limit keeps the last five suggestions in view.
                autocompleteScrollOffset = (autocompleteScrollOffset - vertical.toInt()).coerceIn(0, maxScroll)
            }
            return true
        }
        when (viewMode) {
            // Each bound is computed from guiH and the tab's row height; the draw pass clamps the
            // offset again on the next frame.
            ViewMode.CLAN -> { val max = max(0, ClanClientData.members.size - (max(2, (guiH - 90) / 22) - 1)); memberScrollOffset = (memberScrollOffset - vertical.toInt()).coerceIn(0, max) }
            ViewMode.INVITES -> { val max = max(0, ClanClientData.pendingInvites.size - (guiH - 64) / 26); invitesScrollOffset = (invitesScrollOffset - vertical.toInt()).coerceIn(0, max) }
            ViewMode.LEADERBOARD -> { val max = max(0, ClanClientData.leaderboard.size - (guiH - 64) / 18); lbScrollOffset = (lbScrollOffset - vertical.toInt()).coerceIn(0, max) }
            // No upper bound here; drawFaqTab clamps the offset to maxFaqScroll on the next frame.
            ViewMode.FAQ -> faqScrollOffset = max(0, faqScrollOffset - vertical.toInt())
            ViewMode.SHOP -> { val max = max(0, shopItems.size - max(1, (guiH - 58) / 30)); shopScrollOffset = (shopScrollOffset - vertical.toInt()).coerceIn(0, max) }
        }
        return true
    }

    // Arraste vertical acumulado; passando de 6px o clique seguinte é ignorado.
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Only left-button drags scroll; other buttons keep the inherited behaviour.
        if (button != 0) return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
        // Enquanto popup aberto, o fundo não pode scrollar.
        if (popup != PopupType.NONE) return true
        // dragAccumY keeps the pixel distance not yet turned into whole rows; once its size
        // reaches 6 the next press is marked to be swallowed.
        dragAccumY += deltaY
        if (abs(dragAccumY) >= DRAG_CLICK_THRESHOLD) dragConsumed = true
        applyDragScroll()
        return true
    }

    /**
     * Releasing the left button drops any leftover distance so the next drag starts from zero;
     * dragConsumed stays set until the next press clears it.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            dragAccumY = 0.0
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    // Aplica o acumulado do scroll drag vertical: converte px para linhas
    // e mantém o resto para o próximo arraste. Altura de linha por aba:
    //   members = 22,  invites = 26,  leaderboard = 18,  faq = 14,  shop = 30
    private fun applyDragScroll() {
        // Pixels per scroll step for each tab.
        val rowH = when (viewMode) {
            ViewMode.CLAN -> 22.0
            ViewMode.INVITES -> 26.0
            ViewMode.LEADERBOARD -> 18.0
            ViewMode.FAQ -> 14.0
            ViewMode.SHOP -> 30.0
        }
        // Whole rows only, truncated toward zero: 50 pixels on the clan tab gives 2 steps and
        // leaves 6; -30 gives -1 and leaves -8.
        val steps = (dragAccumY / rowH).toInt()
        if (steps == 0) return
        dragAccumY -= steps * rowH
        // Arrastar para baixo decrementa o offset (o conteúdo acompanha o cursor).
        when (viewMode) {
            // Bounds match the ones the wheel handler uses for the same tab.
            ViewMode.CLAN -> {
                val max = max(0, ClanClientData.members.size - (max(2, (guiH - 90) / 22) - 1))
                memberScrollOffset = (memberScrollOffset - steps).coerceIn(0, max)
            }
            ViewMode.INVITES -> {
                val max = max(0, ClanClientData.pendingInvites.size - (guiH - 64) / 26)
                invitesScrollOffset = (invitesScrollOffset - steps).coerceIn(0, max)
            }
            ViewMode.LEADERBOARD -> {
                val max = max(0, ClanClientData.leaderboard.size - (guiH - 64) / 18)
                lbScrollOffset = (lbScrollOffset - steps).coerceIn(0, max)
            }
            ViewMode.FAQ -> faqScrollOffset = max(0, faqScrollOffset - steps)
            ViewMode.SHOP -> { val max = max(0, shopItems.size - max(1, (guiH - 58) / 30)); shopScrollOffset = (shopScrollOffset - steps).coerceIn(0, max) }
        }
    }

    /**
     * Tab button: border and label are gold when active, highlighted when hovered and dim
     * otherwise; the active tab also gets a 2-pixel gold underline.
     */
    private fun drawTabButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, text: String, active: Boolean, hov: Boolean) {
        ctx.method_25294(x, y, x + w, y + h, c(24, 18, 14, 255))
        val bc = when { active -> ACCENT_GOLD; hov -> BORDER_HIGHLIGHT; else -> BORDER_COLOR }
        ctx.method_25294(x, y, x + w, y + 1, bc); ctx.method_25294(x, y + h - 1, x + w, y + h, bc)
        ctx.method_25294(x, y, x + 1, y + h, bc); ctx.method_25294(x + w - 1, y, x + w, y + h, bc)
        if (active) ctx.method_25294(x + 1, y + h - 2, x + w - 1, y + h, ACCENT_GOLD)
        ctx.method_51433(field_22793, text, x + (w - field_22793.method_1727(text)) / 2, y + (h - 8) / 2,
            when { active -> ACCENT_GOLD; hov -> BORDER_HIGHLIGHT; else -> TEXT_DIM }, true)
    }

    /**
     * Draws a bordered button and returns whether the cursor is over it; a disabled button never
     * reports hover, which is how callers block its click. Right and bottom edges are darkened by
     * 30.
     */
    private fun drawButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, text: String, mx: Int, my: Int, enabled: Boolean): Boolean {
        val hov = enabled && mx in x until (x + w) && my in y until (y + h)
        val bg = when { !enabled -> c(30, 22, 15, 180); hov -> c(70, 50, 30, 255); else -> c(45, 32, 20, 255) }
        val bc = when { !enabled -> c(50, 35, 25, 200); hov -> BORDER_HIGHLIGHT; else -> BORDER_COLOR }
        ctx.method_25294(x, y, x + w, y + h, bg); ctx.method_25294(x, y, x + w, y + 1, bc); ctx.method_25294(x, y + h - 1, x + w, y + h, darken(bc, 30))
        ctx.method_25294(x, y, x + 1, y + h, bc); ctx.method_25294(x + w - 1, y, x + w, y + h, darken(bc, 30))
        ctx.method_25300(field_22793, text, x + w / 2, y + (h - 8) / 2, if (enabled) TEXT_PRIMARY else TEXT_DIM)
        return hov
    }

    /**
     * Draws the face area of a 64x64 skin sheet twice, from source offsets (8,8) and (40,8), the
     * second over the first, both scaled to size.
     */
    private fun drawPlayerFace(ctx: class_332, skin: class_2960, x: Int, y: Int, size: Int) {
        ctx.method_25293(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64)
        ctx.method_25293(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64)
    }

    /**
     * Resolved textures per player, filled from the connected player list or from an async profile
     * fetch.
     */
    private val skinCache = HashMap<UUID, class_2960>()
    /**
     * Marks UUIDs whose async fetch has begun; entries are never removed, so each player is
     * fetched at most once per screen instance even if the fetch yields nothing.
     */
    private val skinFetchStarted = HashMap<UUID, Boolean>()

    /**
     * Lookup order: cache, then the player list entry (null-safe when there is no connection
     * object), then a one-time background fetch; the default texture is returned until a result is
     * cached.
     */
    private fun getSkinTexture(uuid: UUID): class_2960 {
        skinCache[uuid]?.let { return it }
        val client = class_310.method_1551()
        val entry = client.method_1562()?.method_2871(uuid)
        val tex = entry?.method_52810()?.comp_1626()
        if (tex != null) { skinCache[uuid] = tex; return tex }
        if (skinFetchStarted[uuid] != true) {
            skinFetchStarted[uuid] = true
            // Busca o perfil de forma assíncrona, sem bloquear a render thread.
            CompletableFuture.supplyAsync {
                // Profile fetch and texture lookup run off the render thread, any exception
                // becomes null, and the following thenAcceptAsync is given the client as its
                // executor so the cache write happens there.
                try {
                    val result = client.method_1495().fetchProfile(uuid, false)
                    val gp = result?.profile() ?: return@supplyAsync null
                    val textures = client.method_1582().method_52862(gp)
                    textures?.comp_1626()
                } catch (e: Throwable) { null }
            }.thenAcceptAsync({ t -> if (t != null) { skinCache[uuid] = t } }, client)
        }
        // Returned both while a fetch is pending and when none will succeed, so callers never
        // receive null.
        return DEFAULT_SKIN
    }

    /**
     * Plays the same UI sound for every accepted action.
     */
    private fun playClickSound() { class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f)) }
    /**
     * Packs channels into ARGB: c(0, 0, 0, 180) is 0xB4000000. Inputs are not masked, so each must
     * stay within 0..255.
     */
    private fun c(r: Int, g: Int, b: Int, a: Int): Int = (a shl 24) or (r shl 16) or (g shl 8) or b
    /**
     * Adds amt to each colour channel, capped at 255, keeping alpha: ACCENT_GREEN (80, 255, 150)
     * lightened by 30 becomes (110, 255, 180).
     */
    private fun lighten(color: Int, amt: Int): Int {
        val a = (color shr 24) and 0xFF; val r = min(255, ((color shr 16) and 0xFF) + amt)
        val g = min(255, ((color shr 8) and 0xFF) + amt); val b = min(255, (color and 0xFF) + amt)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    /**
     * Subtracts amt from each colour channel, floored at 0, keeping alpha.
     */
    private fun darken(color: Int, amt: Int): Int {
        val a = (color shr 24) and 0xFF; val r = max(0, ((color shr 16) and 0xFF) - amt)
        val g = max(0, ((color shr 8) and 0xFF) - amt); val b = max(0, (color and 0xFF) - amt)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    private fun fmt(n: Long): String = CurrencyFormatter.format(n)
    /**
     * Removes every angle-bracket tag from names: '<red>Foo</red>' becomes 'Foo', while a lone '<'
     * with no closing '>' stays.
     */
    private fun stripMini(s: String): String = s.replace(Regex("<[^>]+>"), "")
    /**
     * Maps server role ids to labels; unknown roles are shown unchanged.
     */
    private fun formatRole(r: String): String = when (r) { "MEMBER" -> "Membro"; "ADMIN" -> "Admin"; "OWNER" -> "Dono"; else -> r }
    /**
     * Unknown roles fall back to the dim text colour.
     */
    private fun roleColor(r: String): Int = when (r) { "MEMBER" -> c(200, 200, 200, 255); "ADMIN" -> c(85, 255, 255, 255); "OWNER" -> ACCENT_GOLD; else -> TEXT_DIM }
    /**
     * Shows the two largest units, floored: 3,725,000 ms gives '1h 2m', 90,000 ms gives '1m 30s',
     * and zero or negative gives 'agora'.
     */
    private fun formatDuration(ms: Long): String { if (ms <= 0) return "agora"; val s = ms / 1000; val m = s / 60; val h = m / 60; return when { h > 0 -> "${h}h ${m % 60}m"; m > 0 -> "${m}m ${s % 60}s"; else -> "${s}s" } }
}
