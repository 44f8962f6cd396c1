/*
 * Draws and drives a clan panel on a fixed 664 × 424 canvas with five tabs (members, invites,
 * ranking, FAQ, shop) and modal popups, showing ClanClientData and sending every action through
 * ClanNetworking. Each frame and mouse event maps screen coordinates through tf. Every draw
 * function has a hit-test twin (memberRowAt, inviteRowAt, shopItemAt, the popup layouts) that must
 * repeat its arithmetic. Tab, footer and clan buttons act on press. Presses on list content start
 * a drag and record an intent that the release handler runs only if the pointer stayed within 6
 * canvas px.
 */
package com.veldanix.clan.client

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.clan.common.payloads.ClanMemberEntry
import com.veldanix.gts.common.util.CurrencyFormatter
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_8685
import java.util.UUID
import java.util.concurrent.CompletableFuture

/**
 * All UI state lives in instance fields, so each new screen starts on the CLAN tab with no popup,
 * no scroll and an empty skin cache; the title comes from ClanUi.kit.
 */
@Environment(EnvType.CLIENT)
class ClanScreen : class_437(ClanUi.kit("Clã")) {

    // ── Canvas transform (fixed design size) ──
    /** Tamanho FIXO do canvas do painel. A camada de escala da GUI deixa o mesmo
     *  conteúdo maior ou menor de acordo com a escala escolhida. Todo o layout do
     *  painel fica em coordenadas DO CANVAS; [tf] mapeia tela↔canvas. */
    private val tf = CanvasTransform(664, 424)

    // ── Layout (coordenadas do canvas, pixels inteiros) ──
    private val guiLeft = 12
    private val guiTop = 34
    private val guiW = 640
    private val guiH = 380

    /**
     * Content box derived from the panel: x 27, y 98, width 610. contentH is fixed at 257, so the
     * box ends at y 355, the same bottom edge (guiTop + 321) that the member list card and its
     * press test use.
     */
    private val contentX = guiLeft + 15
    private val contentY = guiTop + 64
    private val contentW = guiW - 30
    private val contentH = 257

    // ── View mode tabs ────────────────────────────────────────────────────────
    private var viewMode = ViewMode.CLAN
    /**
     * Ordinal order must match TAB_NAMES and tabRects: drawTabs compares viewMode.ordinal with the
     * loop index, and the press handler picks ViewMode.entries[i] for the clicked rectangle.
     */
    private enum class ViewMode { CLAN, INVITES, LEADERBOARD, FAQ, SHOP }

    // Tab buttons (computed during render, used during click)
    private val tabRects = Array(5) { intArrayOf(0, 0, 0, 0) }

    // ── Scroll offsets ───────────────────────────────────────────────────────
    private var memberScrollOffset = 0
    /**
     * Each offset, like memberScrollOffset above, counts whole rows of its tab (shop rows hold two
     * cards, FAQ counts entries). Each is clamped both by scrollBy and by the tab's draw function,
     * because a data sync can shorten the list. Switching tabs resets all of them except
     * memberScrollOffset.
     */
    private var lbScrollOffset = 0
    private var invitesScrollOffset = 0
    private var faqScrollOffset = 0
    private var shopScrollOffset = 0

    // ── Drag-scroll (arrastar o conteúdo rola a lista da aba) ─────────────────
    /** Arrasto ativo na área de conteúdo. */
    private var dragging = false
    /** True quando o arraste passou do limiar — aí o soltar NÃO aciona clique. */
    private var dragMoved = false
    /**
     * Canvas Y at press time; the drag counts as movement once the pointer gets more than 6 canvas
     * px away from it.
     */
    private var dragStartY = 0.0
    /** Distância arrastada (canvas px) ainda não convertida em scroll. */
    private var dragRemainder = 0.0
    // Ação do clique (botão/linha) decidida SÓ ao soltar, se não houve arraste.
    private var pendingKind = PEND_NONE
    /**
     * pendingKind holds one of the PEND_* constants and pendingIdx the member, invite or shop
     * index recorded at press. Both are cleared at every press into a scroll area and again at
     * release.
     */
    private var pendingIdx = -1

    // ── Popup state ──────────────────────────────────────────────────────────
    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RESULT, RANK_SELECTOR }
    /**
     * Any value but NONE makes the popup modal: render draws it over the panel, the press handler
     * routes to handlePopupClick, and drag and wheel events are swallowed.
     */
    private var popup = PopupType.NONE
    private var popupTitle = ""
    private var popupMessage = ""
    private var popupTextInput = ""
    private var popupSuccess = false
    /**
     * Set just before switching to CONFIRM and run only when Confirmar is clicked. Cancelar or the
     * close key clear the popup without running it.
     */
    private var popupConfirmAction: Runnable? = null
    private var inputPurpose = InputPurpose.CREATE_CLAN_NAME
    /**
     * Holds the clan name from the first creation prompt until the tag prompt is submitted; both
     * are sent together to ClanNetworking.createClan.
     */
    private var pendingCreateClanName = ""
    // Autocomplete
    private var autocompleteSuggestions: List<String> = emptyList()
    /**
     * Index of the first suggestion shown; up to five rows from here are drawn and hit-tested. It
     * is reset to 0 whenever the suggestions are recomputed.
     */
    private var autocompleteScrollOffset = 0
    /**
     * Chosen by openTextInput. submitTextInput branches on it to pick the network call, and only
     * INVITE_MEMBER gets autocomplete.
     */
    private enum class InputPurpose { CREATE_CLAN_NAME, CREATE_CLAN_TAG, INVITE_MEMBER, RENAME_CLAN, SET_TAG_COLOR }

    // Membro escolhido no popup de cargo
    private var selectedMemberUuid: UUID? = null
    /**
     * Snapshot of the member picked for the role popup, filled when a Cargo press is released. The
     * popup uses the role to mark the current choice and to skip a promote or demote that would
     * change nothing.
     */
    private var selectedMemberName = ""
    private var selectedMemberRole = ""

    /**
     * Fallback returned by getSkinTexture while a member's texture is unknown or still loading.
     */
    private val DEFAULT_SKIN: class_2960 =
        class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png")
    /**
     * skinCache maps a UUID to a ready texture. skinFetchStarted only ever gets true written, so
     * each UUID starts at most one background fetch per screen instance. If that fetch yields
     * nothing, the member keeps DEFAULT_SKIN.
     */
    private val skinCache = HashMap<UUID, class_2960>()
    private val skinFetchStarted = HashMap<UUID, Boolean>()

    // ── FAQ lines (built once) ───────────────────────────────────────────────
    private data class FaqLine(val text: String, val color: Int, val titulo: Boolean, val indent: Int = 0)
    /**
     * Built on the first FAQ draw. sec adds a heading that is drawn with a divider after it. An
     * entry with empty text is a spacer, which drawFaqTab advances by 8 px instead of a full 13 px
     * line. There are 20 entries, so maxFaqScroll gives 20 − 18 = 2.
     */
    private val faqLines: List<FaqLine> by lazy {
        val l = ArrayList<FaqLine>()
        fun sec(t: String) { l.add(FaqLine(t, ClanUi.DOURADO, true)) }
        fun line(t: String, c: Int, ind: Int = 0) { l.add(FaqLine(t, c, false, ind)) }
        sec("Cargos do Clã")
        line("Dono: líder. Pode fazer tudo:", ClanUi.DOURADO)
        line("promover, upgrade, renomear, cor, transferir, desfazer.", ClanUi.TEXT_DIM, 8)
        line("Admin: pode convidar e expulsar membros.", ClanUi.ROXO_CLARO)
        line("Membro: membro comum do clã.", ClanUi.TEXT_PRIMARY)
        line("", 0)
        sec("Chat do Clã (/cc)")
        line("/cc <msg>: chat exclusivo do clã (todos os cargos).", ClanUi.TEXT_PRIMARY)
        line("Aliases: /clanchat e /clanc", ClanUi.TEXT_SECONDARY)
        line("Funciona entre servidores.", ClanUi.TEXT_DIM)
        line("", 0)
        sec("Upgrades do Clã")
        line("Aprimorar aumenta a capacidade de membros:", ClanUi.TEXT_PRIMARY)
        line("Nv.0=4  Nv.1=8  Nv.2=16  Nv.3=32  Nv.4=64 ...", ClanUi.TEXT_SECONDARY)
        line("Custo: 100k, 1M, 10M, 100M (x10 por nível).", ClanUi.DOURADO)
        line("", 0)
        sec("Trial de Clã")
        line("/trial convocar: Admin/Dono convoca a Trial.", ClanUi.TEXT_PRIMARY)
        line("/trial entrar: membros entram no lobby.", ClanUi.TEXT_SECONDARY)
        line("Após participar: 12h sem sair/deletar/ser expulso.", ClanUi.TEXT_SECONDARY)
        l
    }

    // ── Shop items ───────────────────────────────────────────────────────────
    private data class ShopEntry(val key: String, val name: String, val multi: Double, val durationMin: Long, val cost: Long, val color: Int)
    /**
     * Grid order follows list order: even indices fill the left column and odd ones the right. key
     * is what buyClanBooster receives, multi is shown truncated to an integer, and cost is
     * compared with the clan gold balance. Eleven entries give (11 + 1) / 2 = 6 rows.
     */
    private val shopItems: List<ShopEntry> by lazy { listOf(
        ShopEntry("exp",         "EXP",                 2.0,  60, 120_000,  ClanUi.c(85, 255, 255)),
        ShopEntry("bp",          "Battle Points",        2.0,  30, 1_000_000, ClanUi.c(85, 255, 255)),
        ShopEntry("daycare",     "Daycare",              2.0,  60, 120_000,  ClanUi.c(255, 153, 102)),
        ShopEntry("passe",       "Passe",                2.0,  60, 120_000,  ClanUi.c(255, 215, 0)),
        ShopEntry("safaricoins", "Safari Coins",         2.0,  60, 120_000,  ClanUi.c(46, 199, 113)),
        ShopEntry("money",       "Money",                2.0,  30, 1_000_000, ClanUi.c(85, 255, 85)),
        ShopEntry("gold",        "Gold",                 2.0,  60, 180_000,  ClanUi.c(255, 200, 60)),
        ShopEntry("poke_exp",    "Pokémon EXP",          2.0,  60, 250_000,  ClanUi.c(200, 100, 255)),
        ShopEntry("poke_level",  "Pokémon Level",        2.0,  60, 250_000,  ClanUi.c(255, 85, 255)),
        ShopEntry("breed",       "Breed",                2.0,  60, 250_000,  ClanUi.c(255, 92, 177)),
        ShopEntry("tokenseventos","Tokens de Eventos",   2.0,  30, 1_000_000,ClanUi.c(255,105,180))
    )}
    /**
     * Card width is (610 − 16 − 6) / 2 = 294 with a 6 px gap. 3 full 62 px rows fit in 257 − 16,
     * so with 6 rows the largest shop offset is 3. shopItemAt and shopButtonAt reuse these
     * numbers.
     */
    private fun shopCardW() = (contentW - 16 - 6) / 2
    private fun shopVisibleRows() = (contentH - 16) / 62
    private fun shopTotalRows() = (shopItems.size + 1) / 2
    private fun maxShopScroll() = maxOf(0, shopTotalRows() - shopVisibleRows())

    // ══════════════════════════════════════════════════════════════════════
    // Lifecycle
    // ══════════════════════════════════════════════════════════════════════

    override fun method_25426() {
        super.method_25426()
        // tf is computed here and again on every frame from field_22789 and field_22790, so clicks
        // map correctly even before the first render.
        tf.compute(field_22789, field_22790)
        // A full data sync is always requested. Invites and ranking are requested only when their
        // cache is older than 60 s, a wider window than the 30 s used on tab switches; meanwhile
        // the cached lists are drawn.
        ClanNetworking.requestDataSync()
        // Convites e ranking só são pedidos de novo quando o cache está velho;
        // enquanto isso a tela desenha o que já está em cache.
        val d = ClanClientData
        if (d.isInvitesStale(60_000)) ClanNetworking.requestInvites()
        if (d.isLeaderboardStale(60_000)) ClanNetworking.requestLeaderboard()
    }

    override fun method_25421() = false
    /**
     * Overridden empty, so the call to it at the start of rendering paints nothing beneath the
     * panel.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    fun refreshData() {}
    /**
     * Player names arrive after openTextInput asks for them. Suggestions are rebuilt only if the
     * invite prompt is still open, so names that arrive after it closes change nothing here.
     */
    fun onPlayerNamesReceived() { if (popup == PopupType.TEXT_INPUT && inputPurpose == InputPurpose.INVITE_MEMBER) refreshAutocompleteSuggestions() }
    /**
     * Replaces whatever popup is open with RESULT and leaves popupTitle unchanged, since the
     * result popup does not draw it. It re-requests a data sync after every result, success or
     * not.
     */
    fun handleActionResult(success: Boolean, message: String) {
        popup = PopupType.RESULT; popupSuccess = success; popupMessage = message
        ClanNetworking.requestDataSync()
    }

    override fun method_25394(ctx: class_332, screenMouseX: Int, screenMouseY: Int, delta: Float) {
        // The mouse position is mapped into canvas space once per frame, and every draw helper
        // gets mx and my in those units for its hover tests.
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(screenMouseX.toDouble()).toInt()
        val my = tf.localY(screenMouseY.toDouble()).toInt()

        // Fundo (sobrescrito para não desenhar nada) por baixo do painel
        method_25420(ctx, screenMouseX, screenMouseY, delta)
        super.method_25394(ctx, screenMouseX, screenMouseY, delta)

        // Everything between tf.begin and tf.end is in canvas units; the super call above runs
        // first with screen coordinates.
        tf.begin(ctx)

        // Painel principal + decorações do kit
        ClanUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        ClanUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        ClanUi.drawPlaca(ctx, field_22793, "CLÃ", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx, mx, my)
        // drawTabs must run before a click can hit a tab, because it rewrites tabRects each frame.
        // Those start as zero-width rectangles that no point can match.
        drawTabs(ctx, mx, my)

        val data = ClanClientData
        // Without a clan, CLAN and SHOP show only the create prompt. INVITES, LEADERBOARD and FAQ
        // still render, so a player without a clan can accept an invite.
        if (!data.hasClan && (viewMode == ViewMode.CLAN || viewMode == ViewMode.SHOP)) {
            drawNoClanView(ctx, mx, my)
        } else {
            when (viewMode) {
                ViewMode.CLAN        -> drawClanTab(ctx, mx, my)
                ViewMode.INVITES     -> drawInvitesTab(ctx, mx, my)
                ViewMode.LEADERBOARD -> drawLeaderboardTab(ctx)
                ViewMode.FAQ         -> drawFaqTab(ctx)
                ViewMode.SHOP        -> drawShopTab(ctx, mx, my)
            }
        }

        // The close button is drawn on every tab; its rectangle is repeated in the press handler.
        drawFooter(ctx, mx, my)

        // Popup (no espaço do canvas)
        if (popup != PopupType.NONE) {
            // The popup is drawn inside a bracketed transform offset by (0, 0, 400). First a black
            // fill with alpha 150 covers the whole CANVAS_W × CANVAS_H canvas and dims the panel,
            // then the popup itself is drawn.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(0f, 0f, 400f)
            ctx.method_25294(0, 0, CANVAS_W, CANVAS_H, ClanUi.c(0, 0, 0, 150))
            drawPopup(ctx, mx, my)
            ctx.method_51448().method_22909()
        }

        tf.end(ctx)
    }

    // ══════════════════════════════════════════════════════════════════════
    // Header
    // ══════════════════════════════════════════════════════════════════════

    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val data = ClanClientData

        // The subtitle depends only on viewMode. The chips after it depend on data and are laid
        // out right to left through drawHeaderChip; each call returns the next free right edge.
        val subtitulo = when (viewMode) {
            ViewMode.CLAN -> "SEU CLÃ"
            ViewMode.INVITES -> "CONVITES PENDENTES"
            ViewMode.LEADERBOARD -> "RANKING POR MEMBROS"
            ViewMode.FAQ -> "COMO FUNCIONA O CLÃ"
            ViewMode.SHOP -> "BOOSTERS DO CLÃ"
        }
        ClanUi.drawTexto(ctx, tr, subtitulo, guiLeft + 15, guiTop + 22, ClanUi.TEXT_DIM)

        // Chips à direita, altura 16
        val chipY = guiTop + 16
        // Starts at guiLeft + guiW − 15 = 637. For example, a 92 px chip spans 545..636 and the
        // next chip ends at 539.
        var chipRight = guiLeft + guiW - 15

        when (viewMode) {
            ViewMode.CLAN -> {
                if (data.hasClan) {
                    // Member count is the size of the synced list over the server-reported
                    // capacity. Both chips appear only when the player has a clan.
                    chipRight = drawHeaderChip(tr, ctx, chipRight, chipY, "${data.members.size}/${data.capacity} MEMBROS", ClanUi.DOURADO)
                    chipRight = drawHeaderChip(tr, ctx, chipRight, chipY, "SEU CARGO: ${formatRole(data.selfRole)}", ClanUi.ROXO_CLARO)
                }
            }
            ViewMode.INVITES -> chipRight = drawHeaderChip(tr, ctx, chipRight, chipY, "${data.pendingInvites.size} CONVITES", ClanUi.CIANO)
            ViewMode.LEADERBOARD -> if (data.leaderboard.isNotEmpty())
                chipRight = drawHeaderChip(tr, ctx, chipRight, chipY, "${data.leaderboard.size} CLÃS", ClanUi.CIANO)
            ViewMode.SHOP -> if (data.hasClan)
                chipRight = drawHeaderChip(tr, ctx, chipRight, chipY, "GOLD DO CLÃ: ${fmt(data.goldBalance)}", ClanUi.DOURADO)
            else -> {}
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // Tabs
    // ══════════════════════════════════════════════════════════════════════

    private fun drawTabs(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        // Each tab is as wide as its label plus 16 px, and tabs are packed from contentX with 6 px
        // gaps. The active tab gets mouse (−1, −1) so it never shows hover, then it is outlined
        // and its label redrawn in ROXO_CLARO.
        var bx = contentX
        val by = guiTop + 40
        val bh = 16
        for (i in TAB_NAMES.indices) {
            val tw = ClanUi.larguraTexto(tr, TAB_NAMES[i]) + 16
            val active = viewMode.ordinal == i
            ClanUi.drawActionButton(ctx, tr, bx, by, tw, bh, TAB_NAMES[i],
                if (active) -1 else mx, if (active) -1 else my,
                if (active) ClanUi.ROXO else ClanUi.TEXT_MUTED)
            if (active) ClanUi.drawBorda(ctx, bx, by, tw, bh, ClanUi.HOVER_AZUL)
            if (active) ClanUi.drawTextoCentrado(ctx, tr, TAB_NAMES[i], bx + tw / 2, by + 5, ClanUi.ROXO_CLARO)
            // The rectangle stored here is exactly what the press handler tests, using half-open
            // ranges.
            tabRects[i] = intArrayOf(bx, by, tw, bh)
            bx += tw + 6
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // No-clan view
    // ══════════════════════════════════════════════════════════════════════

    private fun drawNoClanView(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        ClanUi.drawCardPalco(ctx, contentX, contentY, contentW, contentH, false, ClanUi.ROXO)

        val cx = contentX + contentW / 2
        val cy = contentY + contentH / 2
        ClanUi.drawTextoCentrado(ctx, tr, "Você não está em um clã", cx, cy - 30, ClanUi.ROXO_CLARO)
        ClanUi.drawTextoCentrado(ctx, tr, "Crie um clã ou veja a aba Convites para entrar em um.", cx, cy - 14, ClanUi.TEXT_DIM)

        // Centre is (332, 226), so the 150 × 22 button covers x 257..406 and y 236..257. The press
        // handler repeats this rectangle to open the clan-name prompt.
        ClanUi.drawActionButton(ctx, tr, cx - 75, cy + 10, 150, 22, "Criar Clã", mx, my, ClanUi.DOURADO)
    }

    // ══════════════════════════════════════════════════════════════════════
    // Clan Tab
    // ══════════════════════════════════════════════════════════════════════

    private fun actionButtonRects(): Array<IntArray> {
        // Shared by drawing and clicking: five buttons of width (610 − 24) / 5 = 117 with 6 px
        // gaps at y 148. Button i starts at x 27 + 123·i, and the last one ends at x 636.
        val abw = (contentW - 24) / 5
        return Array(5) { i -> intArrayOf(contentX + i * (abw + 6), guiTop + 114, abw, 18) }
    }

    private fun drawClanTab(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val data = ClanClientData

        // Clan info panel
        ClanUi.drawCardPalco(ctx, contentX, contentY, contentW, 44, false, ClanUi.DOURADO)

        val nomeClan = ClanUi.limpo("[${data.clanTag}] ${data.clanName}")
        ClanUi.drawTexto(ctx, tr, ClanUi.truncateKit(tr, nomeClan, 300), contentX + 12, contentY + 11, ClanUi.DOURADO)

        ClanUi.drawTexto(ctx, tr, "Upgrade Nv. ${data.upgrade}", contentX + 12, contentY + 26, ClanUi.TEXT_DIM)

        // The next-upgrade line appears only when nextUpgradeCost is positive. Both right-hand
        // texts are right-aligned 12 px inside the card by subtracting their measured width.
        if (data.nextUpgradeCost > 0) {
            val prox = "PRÓXIMO UPGRADE: ${fmt(data.nextUpgradeCost)} GOLD"
            ClanUi.drawTexto(ctx, tr, prox, contentX + contentW - 12 - ClanUi.larguraTexto(tr, prox), contentY + 11, ClanUi.DOURADO)
        }
        val gold = "GOLD DO CLÃ: ${fmt(data.goldBalance)}"
        ClanUi.drawTexto(ctx, tr, gold, contentX + contentW - 12 - ClanUi.larguraTexto(tr, gold), contentY + 26, ClanUi.TEXT_DIM)

        // Action buttons
        val rects = actionButtonRects()
        // Labels, colours and permission flags are parallel arrays indexed like actionButtonRects.
        // The fifth entry is always enabled and reads Desfazer for the owner, Sair for anyone
        // else. A button without permission is drawn muted with mouse (−1, −1), and
        // handleClanTabClick checks the same permission again.
        val labels = arrayOf("Convidar", "Renomear", "Cor da Sigla", "Aprimorar", if (data.isOwner()) "Desfazer" else "Sair")
        val cores = intArrayOf(ClanUi.ESMERALDA, ClanUi.CIANO, ClanUi.ROXO_CLARO, ClanUi.DOURADO, ClanUi.VERMELHO)
        val perms = booleanArrayOf(
            data.hasPermission("INVITE_MEMBERS"),
            data.hasPermission("RENAME"),
            data.hasPermission("SET_TAG_COLOR"),
            data.hasPermission("UPGRADE_CLAN"),
            true
        )
        for (i in rects.indices) {
            val r = rects[i]
            if (perms[i]) ClanUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], labels[i], mx, my, cores[i])
            else ClanUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], labels[i], -1, -1, ClanUi.TEXT_MUTED)
        }

        // Member list header
        val listY = guiTop + 138
        // The list card runs from y 172 to guiTop + 321 = 355, so mh is 183. The fixed 6 from
        // memberVisibleRows matches (183 − 36) / 24 = 6.
        val mh = guiTop + 321 - listY
        ClanUi.drawCardPalco(ctx, contentX, listY, contentW, mh, false, ClanUi.ROXO)

        ClanUi.drawTexto(ctx, tr, "JOGADOR", contentX + 12, listY + 10, ClanUi.TEXT_DIM)
        ClanUi.drawTexto(ctx, tr, "CARGO", contentX + 260, listY + 10, ClanUi.TEXT_DIM)
        ClanUi.drawTexto(ctx, tr, "STATUS", contentX + 370, listY + 10, ClanUi.TEXT_DIM)
        ctx.method_25294(contentX + 8, listY + 22, contentX + contentW - 8, listY + 23, ClanUi.DIVISOR)

        val members = data.members
        val visible = memberVisibleRows()
        val maxScroll = maxOf(0, members.size - visible)
        // Clamped here as well as in scrollBy, because a sync can shorten the member list while
        // the offset still points past its new end.
        if (memberScrollOffset > maxScroll) memberScrollOffset = maxScroll

        // UUID of the local player. Rows that match it never get Cargo or Expulsar buttons, and
        // the press handler repeats this check.
        val selfId = class_310.method_1551().method_1548().method_44717()
        // Lista rolável, recortada dentro da área.
        val startY = listY + 30
        val itemH = 24
        // At most 6 rows are drawn from memberScrollOffset on, at y = 202 + 24·i. The clip closed
        // by ctx.method_44380 after the loop limits them to the card below the header.
        tf.scissor(ctx, contentX + 1, listY + 24, contentX + contentW - 1, listY + mh - 1)
        for (i in 0 until visible) {
            val idx = i + memberScrollOffset
            if (idx >= members.size) break
            val m = members[idx]
            val y = startY + i * itemH

            // Row hover
            val hov = mx in (contentX + 8) until (contentX + contentW - 8) && my in (y - 4) until (y + 16)
            if (hov) {
                ctx.method_25294(contentX + 8, y - 4, contentX + contentW - 8, y + 16, ClanUi.c(34, 24, 48))
                ctx.method_25294(contentX + 8, y - 4, contentX + contentW - 8, y - 3, ClanUi.HOVER_AZUL)
                ctx.method_25294(contentX + 8, y + 15, contentX + contentW - 8, y + 16, ClanUi.HOVER_AZUL)
            }

            drawPlayerFace(ctx, getSkinTexture(m), contentX + 12, y - 2, 12)
            ClanUi.drawTexto(ctx, tr, ClanUi.truncateKit(tr, m.name, 210), contentX + 30, y, ClanUi.TEXT_PRIMARY)

            when (m.role) {
                "OWNER" -> { ClanUi.drawCoroa(ctx, contentX + 260, y + 1, ClanUi.DOURADO); ClanUi.drawTexto(ctx, tr, "Dono", contentX + 269, y, ClanUi.DOURADO) }
                "ADMIN" -> { ClanUi.drawEstrela(ctx, contentX + 260, y, ClanUi.ROXO_CLARO); ClanUi.drawTexto(ctx, tr, "Admin", contentX + 269, y, ClanUi.ROXO_CLARO) }
                else    -> { ClanUi.drawTexto(ctx, tr, "Membro", contentX + 260, y, ClanUi.TEXT_PRIMARY) }
            }

            ClanUi.drawTexto(ctx, tr, if (m.online) "Online" else "Offline", contentX + 370, y, if (m.online) ClanUi.ESMERALDA else ClanUi.TEXT_DIM)

            // Promote/Kick buttons on hover
            if (hov && m.uuid != selfId && m.role != "OWNER") {
                // Buttons appear only on the hovered row of someone who is neither the viewer nor
                // the owner, each gated by its own permission. Their x ranges, contentX + contentW
                // − 160 .. −97 and −90 .. −15, are repeated in handleClanTabClick.
                if (data.hasPermission("PROMOTE_MEMBERS"))
                    ClanUi.drawActionButton(ctx, tr, contentX + contentW - 160, y - 2, 64, 16, "Cargo", mx, my, ClanUi.CIANO)
                if (data.hasPermission("KICK_MEMBERS"))
                    ClanUi.drawActionButton(ctx, tr, contentX + contentW - 90, y - 2, 76, 16, "Expulsar", mx, my, ClanUi.VERMELHO)
            }
        }
        ctx.method_44380()
        // The scrollbar is drawn only when there are more members than the 6 visible rows.
        if (maxScroll > 0) ClanUi.drawScrollbar(ctx, contentX + contentW - 10, listY + 26, mh - 34, visible, members.size, memberScrollOffset, maxScroll)
    }

    private fun memberVisibleRows(): Int {
        // (mh - 30 - 6) / 24 where mh = guiTop+321 - (guiTop+138) = 183
        return 6 // roughly fits in 183px
    }

    private fun memberListY(): Int = guiTop + 138

    /**
     * Maps a canvas point to an absolute member index, or −1. x must lie inside the 8 px inset,
     * and y is split into 24 px slots from listY + 26. For example, my = 250 gives localY 52 and
     * slot 2, which with offset 3 is index 5 if that many members exist.
     */
    private fun memberRowAt(mx: Int, my: Int): Int {
        val listY = memberListY()
        val itemH = 24
        if (mx !in (contentX + 8) until (contentX + contentW - 8)) return -1
        val localY = my - (listY + 26)
        if (localY < 0) return -1
        val row = localY / itemH
        if (row >= memberVisibleRows()) return -1
        val idx = row + memberScrollOffset
        return if (idx in ClanClientData.members.indices) idx else -1
    }

    // ══════════════════════════════════════════════════════════════════════
    // Invites Tab
    // ══════════════════════════════════════════════════════════════════════

    private fun drawInvitesTab(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        ClanUi.drawCardPalco(ctx, contentX, contentY, contentW, contentH, false, ClanUi.ROXO)

        val invites = ClanClientData.pendingInvites
        // An empty list shows only a centred message and returns before any clip is opened.
        if (invites.isEmpty()) {
            ClanUi.drawTextoCentrado(ctx, tr, "Nenhum convite pendente.",
                contentX + contentW / 2, contentY + contentH / 2 - 4, ClanUi.TEXT_DIM)
            return
        }

        // (257 − 16) / 46 = 5 cards fit. Each card is 40 px tall with a 6 px gap below, starting
        // at y 108.
        val visible = inviteVisibleRows()
        val maxScroll = maxOf(0, invites.size - visible)
        if (invitesScrollOffset > maxScroll) invitesScrollOffset = maxScroll

        // Cards roláveis, recortados dentro da área.
        val cardH = 40
        val gap = 6
        val itemH = cardH + gap
        tf.scissor(ctx, contentX + 1, contentY + 5, contentX + contentW - 1, contentY + contentH - 1)
        for (i in 0 until visible) {
            val idx = i + invitesScrollOffset
            if (idx >= invites.size) break
            val inv = invites[idx]
            val ry = contentY + 10 + i * itemH

            ClanUi.drawCard(ctx, contentX + 8, ry, contentW - 16, cardH, false, ClanUi.ROXO)

            ClanUi.drawTexto(ctx, tr, ClanUi.truncateKit(tr, ClanUi.limpo("[${inv.clanTag}] ${inv.clanName}"), 300),
                contentX + 20, ry + 10, ClanUi.ROXO_CLARO)

            // Remaining time is recomputed every frame from the wall clock, so the countdown moves
            // without new data. An expiry in the past shows as agora.
            val remaining = inv.expiresAt - System.currentTimeMillis()
            ClanUi.drawTexto(ctx, tr, "Expira em ${formatDuration(remaining)}", contentX + 20, ry + 24, ClanUi.TEXT_DIM)

            // Accept covers x 431..520 and decline x 527..616; inviteButtonAt repeats these
            // offsets.
            val acceptX = contentX + contentW - 16 - 190
            val declineX = contentX + contentW - 16 - 94
            ClanUi.drawActionButton(ctx, tr, acceptX, ry + 10, 90, 20, "Aceitar", mx, my, ClanUi.ESMERALDA)
            ClanUi.drawActionButton(ctx, tr, declineX, ry + 10, 90, 20, "Recusar", mx, my, ClanUi.VERMELHO)
        }
        ctx.method_44380()
        if (maxScroll > 0) ClanUi.drawScrollbar(ctx, contentX + contentW - 10, contentY + 10, contentH - 18, visible, invites.size, invitesScrollOffset, maxScroll)
    }

    private fun inviteVisibleRows(): Int = (contentH - 16) / 46 // 46px per card

    /**
     * Returns −1 outside the inset and in the 6 px gap under each card (localY % 46 ≥ 40). For
     * example, localY 90 is slot 1 with remainder 44, a gap, so −1. localY 60 is slot 1 with
     * remainder 14, so index 1 + invitesScrollOffset.
     */
    private fun inviteRowAt(mx: Int, my: Int): Int {
        if (mx !in (contentX + 8) until (contentX + contentW - 8)) return -1
        val localY = my - (contentY + 10)
        if (localY < 0) return -1
        val row = localY / 46
        if (localY % 46 >= 40) return -1
        if (row >= inviteVisibleRows()) return -1
        val idx = row + invitesScrollOffset
        return if (idx in ClanClientData.pendingInvites.indices) idx else -1
    }

    /** Mapeia um clique dentro do card de convite para PEND_ACCEPT/PEND_DECLINE. */
    private fun inviteButtonAt(rowIdx: Int, mx: Int, my: Int): Int {
        // Turns the absolute index back into a visible slot to find the card top, then tests the
        // 20 px button band at ry + 10. It is called at press to record the intent and again at
        // release, so the release must land on the same button.
        val ry = contentY + 10 + (rowIdx - invitesScrollOffset) * 46
        if (my !in (ry + 10) until (ry + 30)) return PEND_NONE
        val acceptX = contentX + contentW - 16 - 190
        val declineX = contentX + contentW - 16 - 94
        return when {
            mx in acceptX until (acceptX + 90) -> PEND_ACCEPT
            mx in declineX until (declineX + 90) -> PEND_DECLINE
            else -> PEND_NONE
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // Leaderboard Tab
    // ══════════════════════════════════════════════════════════════════════

    private fun drawLeaderboardTab(ctx: class_332) {
        val tr = field_22793
        ClanUi.drawCardPalco(ctx, contentX, contentY, contentW, contentH, false, ClanUi.ROXO)

        ClanUi.drawTexto(ctx, tr, "#", contentX + 14, contentY + 12, ClanUi.TEXT_DIM)
        ClanUi.drawTexto(ctx, tr, "CLÃ", contentX + 40, contentY + 12, ClanUi.TEXT_DIM)
        ClanUi.drawTexto(ctx, tr, "MEMBROS", contentX + 400, contentY + 12, ClanUi.TEXT_DIM)
        ClanUi.drawTexto(ctx, tr, "NÍVEL", contentX + contentW - 14 - ClanUi.larguraTexto(tr, "NÍVEL"), contentY + 12, ClanUi.TEXT_DIM)
        ctx.method_25294(contentX + 8, contentY + 24, contentX + contentW - 8, contentY + 25, ClanUi.DIVISOR)

        // An empty ranking is treated as not yet loaded and shows Carregando... under the column
        // headers.
        val entries = ClanClientData.leaderboard
        if (entries.isEmpty()) {
            ClanUi.drawTextoCentrado(ctx, tr, "Carregando...", contentX + contentW / 2, contentY + contentH / 2 - 4, ClanUi.TEXT_DIM)
            return
        }

        val rowH = 25
        // (257 − 38) / 25 = 8 rows fit, starting at y 130.
        val visible = lbVisibleRows()
        val maxScroll = maxOf(0, entries.size - visible)
        if (lbScrollOffset > maxScroll) lbScrollOffset = maxScroll

        val startY = contentY + 32
        tf.scissor(ctx, contentX + 1, contentY + 26, contentX + contentW - 1, contentY + contentH - 1)
        for (i in 0 until visible) {
            val idx = i + lbScrollOffset
            if (idx >= entries.size) break
            val e = entries[idx]
            val ry = startY + i * rowH

            // Highlight own clan
            if (e.isOwnClan) {
                // The viewer's own clan gets the hover-style highlight, which takes priority over
                // the podium look. Ranks 1–3 otherwise get a band of their podium colour at alpha
                // 40 and a 2 px stripe on the left.
                ctx.method_25294(contentX + 8, ry - 4, contentX + contentW - 8, ry + 16, ClanUi.c(34, 24, 48))
                ctx.method_25294(contentX + 8, ry - 4, contentX + contentW - 8, ry - 3, ClanUi.HOVER_AZUL)
                ctx.method_25294(contentX + 8, ry + 15, contentX + contentW - 8, ry + 16, ClanUi.HOVER_AZUL)
            } else if (e.rank <= 3) {
                val podCor = podiumColor(e.rank)
                ctx.method_25294(contentX + 8, ry - 4, contentX + contentW - 8, ry + 16, ClanUi.withAlpha(podCor, 40))
                ctx.method_25294(contentX + 8, ry - 4, contentX + 10, ry + 16, podCor)
            }

            val posColor = if (e.rank <= 3) podiumColor(e.rank) else ClanUi.TEXT_DIM
            ClanUi.drawTexto(ctx, tr, "${e.rank}", contentX + 14, ry, posColor)

            ClanUi.drawTexto(ctx, tr, ClanUi.truncateKit(tr, ClanUi.limpo("[${e.tag}] ${e.name}"), 340), contentX + 40, ry,
                if (e.isOwnClan) ClanUi.ROXO_CLARO else ClanUi.TEXT_PRIMARY)
            ClanUi.drawTexto(ctx, tr, "${e.members}/${e.capacity}", contentX + 400, ry, ClanUi.CIANO)

            val nv = "Nv. ${e.upgrade}"
            ClanUi.drawTexto(ctx, tr, nv, contentX + contentW - 14 - ClanUi.larguraTexto(tr, nv), ry, ClanUi.DOURADO)
        }
        ctx.method_44380()
        if (maxScroll > 0) ClanUi.drawScrollbar(ctx, contentX + contentW - 10, contentY + 28, contentH - 36, visible, entries.size, lbScrollOffset, maxScroll)
    }

    private fun lbVisibleRows(): Int = (contentH - 32 - 6) / 25

    /**
     * Ranks 1, 2 and 3 map to DOURADO, PRATA and BRONZE; any other rank, including 0 or negatives,
     * falls to TEXT_DIM.
     */
    private fun podiumColor(rank: Int) = when (rank) {
        1 -> ClanUi.DOURADO; 2 -> ClanUi.PRATA; 3 -> ClanUi.BRONZE; else -> ClanUi.TEXT_DIM
    }

    // ══════════════════════════════════════════════════════════════════════
    // FAQ Tab
    // ══════════════════════════════════════════════════════════════════════

    private fun drawFaqTab(ctx: class_332) {
        val tr = field_22793
        ClanUi.drawCardPalco(ctx, contentX, contentY, contentW, contentH, false, ClanUi.CIANO)

        // The offset counts entries, but the start position moves 13 px per step whatever the
        // skipped entries are.
        val lineH = 13
        val maxScroll = maxFaqScroll()
        if (faqScrollOffset > maxScroll) faqScrollOffset = maxScroll

        // Linhas roláveis, recortadas dentro da área.
        tf.scissor(ctx, contentX + 1, contentY + 8, contentX + contentW - 1, contentY + contentH - 1)
        // Drawing starts at y 110 minus 13 px per scrolled entry. A text entry is drawn only if
        // part of it lies between contentY + 8 and contentY + contentH − 2, but ly advances for
        // every entry so later positions stay right.
        var ly = contentY + 12 - faqScrollOffset * lineH
        for (fl in faqLines) {
            if (fl.text.isEmpty()) { ly += 8; continue }
            if (ly + 10 > contentY + 8 && ly < contentY + contentH - 2) {
                if (fl.titulo) {
                    ClanUi.drawTexto(ctx, tr, fl.text, contentX + 14, ly, fl.color)
                    val tw = ClanUi.larguraTexto(tr, fl.text)
                    // Headings get a 1 px divider that starts 8 px after the text and ends 14 px
                    // before the card edge.
                    ctx.method_25294(contentX + 14 + tw + 8, ly + 4, contentX + contentW - 14, ly + 5, ClanUi.DIVISOR)
                } else {
                    ClanUi.drawTexto(ctx, tr, fl.text, contentX + 22 + fl.indent, ly, fl.color)
                }
            }
            ly += lineH
        }
        ctx.method_44380()
        if (maxScroll > 0) ClanUi.drawScrollbar(ctx, contentX + contentW - 10, contentY + 10, contentH - 18, contentH / lineH, faqTotalLines(), faqScrollOffset, maxScroll)
    }

    private fun faqTotalLines() = faqLines.size
    /**
     * 18 entries fit in 257 − 20 px, so with 20 entries the offset can reach 2. scrollBy and
     * drawFaqTab both clamp to this value.
     */
    private fun maxFaqScroll(): Int {
        val lineH = 13
        val visibleCount = (contentH - 20) / lineH
        return maxOf(0, faqLines.size - visibleCount)
    }

    // ══════════════════════════════════════════════════════════════════════
    // Shop Tab
    // ══════════════════════════════════════════════════════════════════════

    private fun drawShopTab(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        ClanUi.drawCardPalco(ctx, contentX, contentY, contentW, contentH, false, ClanUi.DOURADO)

        // Buying is offered only to OWNER and ADMIN, read from selfRole; confirmShopBuy checks the
        // role again before opening any prompt.
        val canBuy = ClanClientData.selfRole == "OWNER" || ClanClientData.selfRole == "ADMIN"
        val cw = shopCardW()

        // The offset is clamped to maxShopScroll, which is 3 with the current 11 items.
        if (shopScrollOffset > maxShopScroll()) shopScrollOffset = maxShopScroll()

        // Cards roláveis, recortados dentro da área.
        tf.scissor(ctx, contentX + 1, contentY + 5, contentX + contentW - 1, contentY + contentH - 1)
        for (i in shopItems.indices) {
            val col = i % 2
            val row = i / 2
            val gx = contentX + 8 + col * (cw + 6)
            // Card i sits in column i % 2 and row i / 2, shifted up 62 px per scrolled row. Cards
            // entirely above or below the content box are skipped, and the clip trims the partly
            // visible ones.
            val gy = contentY + 10 + (row - shopScrollOffset) * 62
            if (gy + 56 <= contentY || gy >= contentY + contentH) continue
            val item = shopItems[i]

            ClanUi.drawCard(ctx, gx, gy, cw, 56, false, item.color)

            ClanUi.drawTexto(ctx, tr, item.name, gx + 10, gy + 10, item.color)
            ClanUi.drawTexto(ctx, tr, "X${item.multi.toInt()} POR ${item.durationMin} MIN", gx + 10, gy + 24, ClanUi.TEXT_DIM)
            ClanUi.drawTexto(ctx, tr, "${fmt(item.cost)} GOLD", gx + 10, gy + 38, ClanUi.DOURADO)

            if (canBuy) {
                // An unaffordable button gets mouse (−1, −1) and VERMELHO, so it never shows
                // hover. A press on it is still recorded and leads to the insufficient-gold result
                // in confirmShopBuy.
                val canAfford = ClanClientData.goldBalance >= item.cost
                ClanUi.drawActionButton(ctx, tr, gx + cw - 84, gy + 19, 72, 18, "Comprar",
                    if (canAfford) mx else -1, if (canAfford) my else -1,
                    if (canAfford) ClanUi.ESMERALDA else ClanUi.VERMELHO)
            } else {
                ClanUi.drawActionButton(ctx, tr, gx + cw - 84, gy + 19, 72, 18, "Comprar", -1, -1, ClanUi.TEXT_MUTED)
            }
        }
        ctx.method_44380()
        if (maxShopScroll() > 0) ClanUi.drawScrollbar(ctx, contentX + contentW - 10, contentY + 10, contentH - 18, shopVisibleRows(), shopTotalRows(), shopScrollOffset, maxShopScroll())

        if (!canBuy) {
            ClanUi.drawTextoCentrado(ctx, tr, "Apenas Dono e Admin podem comprar.", contentX + contentW / 2, contentY + contentH - 14, ClanUi.TEXT_DIM)
        }
    }

    /** Índice do card da Loja do Clã embaixo do cursor (considera a posição rolada). */
    private fun shopItemAt(mx: Int, my: Int): Int {
        // Inverse of the grid in drawShopTab: 62 px rows with a 6 px gap under each 56 px card,
        // and 300 px columns with a 6 px gap after each 294 px card. For example, with offset 1,
        // localY 70 gives row 1 + 1 = 2 and localX 320 gives column 1 (320 % 300 = 20 < 294), so
        // index 5.
        if (mx !in (contentX + 8) until (contentX + contentW - 8)) return -1
        val localY = my - (contentY + 10)
        if (localY < 0) return -1
        val row = localY / 62 + shopScrollOffset
        if (localY % 62 >= 56) return -1
        val cw = shopCardW()
        val localX = mx - (contentX + 8)
        val col = localX / (cw + 6)
        if (col !in 0..1 || localX % (cw + 6) >= cw) return -1
        val idx = row * 2 + col
        return if (idx in shopItems.indices) idx else -1
    }

    /** true se o clique caiu sobre o botão Comprar do card `idx` (considera a posição rolada). */
    private fun shopButtonAt(idx: Int, mx: Int, my: Int): Boolean {
        // Button rectangle matches the draw: 72 × 18 at (gx + cw − 84, gy + 19). idx is not
        // bounds-checked here; callers pass an index already returned by shopItemAt.
        val col = idx % 2
        val row = idx / 2
        val cw = shopCardW()
        val gx = contentX + 8 + col * (cw + 6)
        val gy = contentY + 10 + (row - shopScrollOffset) * 62
        return mx in (gx + cw - 84) until (gx + cw - 12) && my in (gy + 19) until (gy + 37)
    }

    // ══════════════════════════════════════════════════════════════════════
    // Footer (Close button)
    // ══════════════════════════════════════════════════════════════════════

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        // Close button at x 290..373, y 374..393 (84 × 20); the press handler repeats these
        // numbers.
        ClanUi.drawActionButton(ctx, tr, guiLeft + (guiW - 84) / 2, guiTop + 340, 84, 20, "Fechar", mx, my, ClanUi.TEXT_DIM)
    }

    // ══════════════════════════════════════════════════════════════════════
    // Popups
    // ══════════════════════════════════════════════════════════════════════

    private fun drawPopup(ctx: class_332, mx: Int, my: Int) {
        // NONE never reaches this dispatch, because render checks it before calling.
        when (popup) {
            PopupType.TEXT_INPUT  -> drawTextInputPopup(ctx, mx, my)
            PopupType.CONFIRM     -> drawConfirmPopup(ctx, mx, my)
            PopupType.RESULT      -> drawResultPopup(ctx, mx, my)
            PopupType.RANK_SELECTOR -> drawRankSelectorPopup(ctx, mx, my)
            else -> {}
        }
    }

    /** Moldura de um popup: card com a cor de destaque + fundo do palco. */
    private fun popupPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, accent: Int) {
        // The card draws the accent frame, then PALCO fills the inside 4–5 px in, so popup text
        // sits on the stage background.
        ClanUi.drawCard(ctx, x, y, w, h, false, accent)
        ctx.method_25294(x + 4, y + 5, x + w - 4, y + h - 4, ClanUi.PALCO)
    }

    /** Sugestões visíveis (até 5) do popup de texto — usada por desenho E clique. */
    private fun inputSugShown(): Int = minOf(5, autocompleteSuggestions.size)

    /** Layout do popup de entrada de texto (canvas). Retorna [x, y, w, h, buttonsY]. */
    private fun inputPopupLayout(): IntArray {
        // Height grows with the shown suggestions, 18 px each plus 6. With none, the buttons sit
        // 54 px down, ph is 82 and the popup starts at (192, 183). With five, the buttons sit 150
        // px down, ph is 178 and py is 135. handlePopupClick calls this same function, so its hit
        // boxes follow the drawn ones.
        val pw = 280
        val shown = inputSugShown()
        val extra = if (shown > 0) shown * 18 + 6 else 0
        val buttonsRel = 54 + extra
        val ph = buttonsRel + 28
        val px = guiLeft + (guiW - pw) / 2
        val py = guiTop + (guiH - ph) / 2
        return intArrayOf(px, py, pw, ph, py + buttonsRel)
    }

    private fun drawTextInputPopup(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val l = inputPopupLayout()
        val px = l[0]; val py = l[1]; val pw = l[2]; val ph = l[3]; val buttonsY = l[4]

        popupPalco(ctx, px, py, pw, ph, ClanUi.ESMERALDA)

        ClanUi.drawTextoCentrado(ctx, tr, popupTitle, px + pw / 2, py + 12, ClanUi.ESMERALDA)

        // Text field
        ClanUi.drawCard(ctx, px + 14, py + 28, pw - 28, 18, true)
        // The input is truncated to the field width minus padding, and the caret is placed after
        // the truncated text.
        val display = ClanUi.truncateKit(tr, popupTextInput, pw - 48)
        ClanUi.drawTexto(ctx, tr, display, px + 20, py + 34, ClanUi.TEXT_PRIMARY)
        // The caret blinks on the wall clock: it is visible during the first 500 ms of each
        // second.
        if (System.currentTimeMillis() % 1000 < 500) {
            val cx2 = px + 21 + ClanUi.larguraTexto(tr, display)
            ctx.method_25294(cx2, py + 32, cx2 + 2, py + 42, ClanUi.TEXT_PRIMARY)
        }

        // Autocomplete suggestions
        val shown = inputSugShown()
        val acStartY = py + 52
        // Suggestion rows start at py + 52, 18 px apart and 16 px tall, showing entries from
        // autocompleteScrollOffset on.
        for (i in 0 until shown) {
            val idx = i + autocompleteScrollOffset
            if (idx >= autocompleteSuggestions.size) break
            val ry = acStartY + i * 18
            val hov = mx in (px + 14) until (px + pw - 14) && my in ry until (ry + 16)
            ClanUi.drawCard(ctx, px + 14, ry, pw - 28, 16, hov)
            ClanUi.drawTexto(ctx, tr, ClanUi.truncateKit(tr, autocompleteSuggestions[idx], pw - 48), px + 22, ry + 5,
                if (hov) ClanUi.ROXO_CLARO else ClanUi.TEXT_DIM)
        }

        // Buttons
        ClanUi.drawActionButton(ctx, tr, px + 14, buttonsY, 118, 20, "Enviar", mx, my, ClanUi.ESMERALDA)
        // Enviar covers px + 14 .. px + 131 and Cancelar px + pw − 132 .. px + pw − 15;
        // handlePopupClick uses exactly these bounds.
        ClanUi.drawActionButton(ctx, tr, px + pw - 14 - 118, buttonsY, 118, 20, "Cancelar", mx, my, ClanUi.VERMELHO)
    }

    /** Layout do popup de confirmação (canvas). Retorna [x, y, w, h, buttonsY]. */
    private fun confirmPopupLayout(): IntArray {
        // Height scales with the number of newline-separated message lines, 13 px each. One line
        // puts the buttons 53 px down with ph 81, and the popup at (172, 183).
        val pw = 320
        val lines = popupMessage.split("\n")
        val buttonsRel = 30 + lines.size * 13 + 10
        val ph = buttonsRel + 28
        val px = guiLeft + (guiW - pw) / 2
        val py = guiTop + (guiH - ph) / 2
        return intArrayOf(px, py, pw, ph, py + buttonsRel)
    }

    private fun drawConfirmPopup(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val l = confirmPopupLayout()
        val px = l[0]; val py = l[1]; val pw = l[2]; val ph = l[3]; val buttonsY = l[4]

        popupPalco(ctx, px, py, pw, ph, ClanUi.DOURADO)
        ClanUi.drawTextoCentrado(ctx, tr, popupTitle, px + pw / 2, py + 12, ClanUi.DOURADO)

        // The message is split again here, and each line is truncated to pw − 24 so long texts
        // such as shop prompts stay inside the frame.
        val lines = popupMessage.split("\n")
        lines.forEachIndexed { i, line -> ClanUi.drawTextoCentrado(ctx, tr, ClanUi.truncateKit(tr, line, pw - 24), px + pw / 2, py + 30 + i * 13, ClanUi.TEXT_SECONDARY) }

        ClanUi.drawActionButton(ctx, tr, px + 14, buttonsY, 138, 20, "Confirmar", mx, my, ClanUi.ESMERALDA)
        ClanUi.drawActionButton(ctx, tr, px + pw - 14 - 138, buttonsY, 138, 20, "Cancelar", mx, my, ClanUi.VERMELHO)
    }

    /** Layout do popup de resultado (canvas). Retorna [x, y, w, h, buttonsY]. */
    private fun resultPopupLayout(): IntArray {
        // There is no title row, so lines start 16 px down instead of 30. For example, two lines
        // put the button 52 px down with ph 80.
        val pw = 320
        val lines = popupMessage.split("\n")
        val buttonsRel = 16 + lines.size * 13 + 10
        val ph = buttonsRel + 28
        val px = guiLeft + (guiW - pw) / 2
        val py = guiTop + (guiH - ph) / 2
        return intArrayOf(px, py, pw, ph, py + buttonsRel)
    }

    private fun drawResultPopup(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val l = resultPopupLayout()
        val px = l[0]; val py = l[1]; val pw = l[2]; val ph = l[3]; val buttonsY = l[4]
        // The accent colour follows popupSuccess and is used for the frame, the text and the OK
        // button.
        val bc = if (popupSuccess) ClanUi.ESMERALDA else ClanUi.VERMELHO

        popupPalco(ctx, px, py, pw, ph, bc)

        val lines = popupMessage.split("\n")
        lines.forEachIndexed { i, line -> ClanUi.drawTextoCentrado(ctx, tr, ClanUi.truncateKit(tr, line, pw - 24), px + pw / 2, py + 16 + i * 13, bc) }

        ClanUi.drawActionButton(ctx, tr, px + (pw - 84) / 2, buttonsY, 84, 20, "OK", mx, my, bc)
    }

    /** Layout do popup de cargo (canvas). Retorna [x, y, w, h]. */
    private fun rankPopupLayout(): IntArray {
        // A fixed 220 × 128 popup at (222, 160). Its rows at py + 42, py + 64 and py + ph − 28 are
        // reused by handlePopupClick.
        val pw = 220
        val ph = 128
        val px = guiLeft + (guiW - pw) / 2
        val py = guiTop + (guiH - ph) / 2
        return intArrayOf(px, py, pw, ph)
    }

    private fun drawRankSelectorPopup(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val l = rankPopupLayout()
        val px = l[0]; val py = l[1]; val pw = l[2]; val ph = l[3]

        popupPalco(ctx, px, py, pw, ph, ClanUi.CIANO)

        ClanUi.drawTextoCentrado(ctx, tr, "ALTERAR CARGO", px + pw / 2, py + 12, ClanUi.CIANO)
        ClanUi.drawTextoCentrado(ctx, tr, ClanUi.truncateKit(tr, "JOGADOR: $selectedMemberName", pw - 20), px + pw / 2, py + 26, ClanUi.TEXT_DIM)

        // Any role other than ADMIN is marked as current on the Membro button, while
        // handlePopupClick compares with MEMBER before demoting.
        val adminAtual = selectedMemberRole == "ADMIN"
        ClanUi.drawActionButton(ctx, tr, px + 14, py + 42, pw - 28, 18, if (adminAtual) "Admin (atual)" else "Admin", mx, my, ClanUi.ROXO_CLARO)
        ClanUi.drawEstrela(ctx, px + 20, py + 48, ClanUi.ROXO_CLARO)
        ClanUi.drawActionButton(ctx, tr, px + 14, py + 64, pw - 28, 18, if (!adminAtual) "Membro (atual)" else "Membro", mx, my, ClanUi.TEXT_SECONDARY)

        ClanUi.drawActionButton(ctx, tr, px + 14, py + ph - 28, pw - 28, 18, "Cancelar", mx, my, ClanUi.VERMELHO)
    }

    // ══════════════════════════════════════════════════════════════════════
    // Click handling (canvas coords)
    // ══════════════════════════════════════════════════════════════════════

    companion object {
        /**
         * CANVAS_W and CANVAS_H match the size given to tf; the popup dimming fills exactly this
         * rectangle.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        // Janela do painel (kit)
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 640
        private const val PANEL_H = 380

        /**
         * Order must follow ViewMode ordinals, since the tab index and the enum entry are used
         * interchangeably.
         */
        private val TAB_NAMES = arrayOf("Clã", "Convites", "Ranking", "FAQ", "Loja")

        // Altura de uma linha/card por aba (px do canvas)
        private const val MEMBER_STRIDE = 24
        private const val INVITE_STRIDE = 46
        private const val LB_STRIDE = 25
        private const val FAQ_STRIDE = 13
        private const val SHOP_STRIDE = 62

        // Intents de clique/arraste (resolvidos SÓ ao soltar)
        private const val PEND_NONE = 0
        /**
         * Kinds stored in pendingKind; with PEND_NONE the release only ends the drag.
         */
        private const val PEND_PROMOTE = 1
        private const val PEND_KICK = 2
        private const val PEND_ACCEPT = 3
        private const val PEND_DECLINE = 4
        private const val PEND_BUY = 5
    }

    override fun method_25402(screenMouseX: Double, screenMouseY: Double, button: Int): Boolean {
        // Only the primary button is handled here; any other button goes to super unchanged.
        if (button != 0) return super.method_25402(screenMouseX, screenMouseY, button)
        // Press coordinates are converted to canvas space before any hit test, the same way render
        // converts hover coordinates.
        val mx = tf.localX(screenMouseX).toInt()
        val my = tf.localY(screenMouseY).toInt()

        // Popup: input ativo bloqueia o resto; cliques nos botões do popup ACIONAM.
        if (popup != PopupType.NONE) return handlePopupClick(mx, my)

        // Tabs acionam na hora (não rolam)
        for (i in TAB_NAMES.indices) {
            val r = tabRects[i]
            if (mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])) {
                // Clicking the tab that is already active is consumed with no reset or sound. A
                // switch resets every offset except memberScrollOffset, and refetches invites or
                // ranking only when older than 30 s, while the old data keeps showing.
                if (viewMode.ordinal != i) {
                    ClanUi.playClick()
                    viewMode = ViewMode.entries[i]
                    lbScrollOffset = 0
                    invitesScrollOffset = 0; faqScrollOffset = 0; shopScrollOffset = 0
                    // Stale-while-revalidate: re-fetch em background só se cache velho.
                    val d = ClanClientData
                    if (viewMode == ViewMode.INVITES && d.isInvitesStale(30_000)) ClanNetworking.requestInvites()
                    if (viewMode == ViewMode.LEADERBOARD && d.isLeaderboardStale(30_000)) ClanNetworking.requestLeaderboard()
                }
                return true
            }
        }

        // Fechar (no canvas). Botão do footer acionável.
        val fcx = guiLeft + (guiW - 84) / 2
        if (mx in fcx until (fcx + 84) && my in (guiTop + 340) until (guiTop + 360)) {
            ClanUi.playClick()
            method_25419()
            return true
        }

        val data = ClanClientData

        // No-clan view: botão Criar Clã é acionável
        if (!data.hasClan && (viewMode == ViewMode.CLAN || viewMode == ViewMode.SHOP)) {
            // Same rectangle as the button in drawNoClanView. Any other press on these two tabs
            // falls through to super and starts no drag.
            val cx = contentX + contentW / 2
            val cy = contentY + contentH / 2
            if (mx in (cx - 75) until (cx + 75) && my in (cy + 10) until (cy + 32)) {
                ClanUi.playClick()
                openTextInput("Nome do clã", InputPurpose.CREATE_CLAN_NAME)
                return true
            }
            return super.method_25402(screenMouseX, screenMouseY, button)
        }

        // CLAN handles its own press. The other tabs start a drag through handleScrollAreaPress
        // and only record an intent; LEADERBOARD and FAQ record none, so their release just ends
        // the drag.
        return when (viewMode) {
            ViewMode.CLAN -> handleClanTabClick(mx, my, screenMouseY)
            // INVITES/SHOP: press não faz nada — a ação dispara no SOLTAR se não houve arraste.
            ViewMode.INVITES -> handleScrollAreaPress(mx, my, screenMouseY) {
                val row = inviteRowAt(mx, my)
                // pendingKind stays PEND_NONE when the press hits a card but not a button.
                // pendingIdx is still set, but release ignores it without a kind.
                if (row >= 0) { pendingKind = inviteButtonAt(row, mx, my); pendingIdx = row }
            }
            ViewMode.LEADERBOARD, ViewMode.FAQ -> handleScrollAreaPress(mx, my, screenMouseY) {}
            ViewMode.SHOP -> handleScrollAreaPress(mx, my, screenMouseY) {
                val idx = shopItemAt(mx, my)
                if (idx >= 0 && shopButtonAt(idx, mx, my)) { pendingKind = PEND_BUY; pendingIdx = idx }
            }
        }
    }

    /** Press numa área de conteúdo: inicia o arraste de rolagem e repassa o hit para o
     *  soltar poder acionar tal botão/linha se o arraste acabar sendo só um clique. */
    private inline fun handleScrollAreaPress(mx: Int, my: Int, mouseY: Double, arma: () -> Unit): Boolean {
        // Presses outside the content box return false and start no drag. Otherwise drag state and
        // any earlier intent are reset before arma runs, so whatever arma assigns is the only
        // intent for this press.
        if (mx !in contentX until (contentX + contentW) || my !in contentY until (contentY + contentH)) return false
        dragging = true
        dragMoved = false
        dragStartY = tf.localY(mouseY)
        dragRemainder = 0.0
        pendingKind = PEND_NONE
        pendingIdx = -1
        arma()
        return true
    }

    private fun handleClanTabClick(mx: Int, my: Int, mouseY: Double): Boolean {
        // Action buttons act on press, not release. Each re-checks its permission, so a muted
        // button does nothing but still consumes the click by returning true.
        val d = ClanClientData
        val rects = actionButtonRects()
        for (i in rects.indices) {
            val r = rects[i]
            if (mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])) {
                when (i) {
                    0 -> if (d.hasPermission("INVITE_MEMBERS")) {
                        ClanUi.playClick()
                        openTextInput("Convidar jogador", InputPurpose.INVITE_MEMBER)
                    }
                    1 -> if (d.hasPermission("RENAME")) {
                        ClanUi.playClick()
                        openTextInput("Renomear clã", InputPurpose.RENAME_CLAN)
                    }
                    2 -> if (d.hasPermission("SET_TAG_COLOR")) {
                        ClanUi.playClick()
                        openTextInput("Cor da sigla (ex: aqua, #FF5500)", InputPurpose.SET_TAG_COLOR)
                    }
                    3 -> if (d.hasPermission("UPGRADE_CLAN")) {
                        ClanUi.playClick()
                        popupTitle = "Aprimorar Clã"
                        // The text uses the level and cost as synced at press time; the Runnable
                        // calls only upgradeClan and passes no cost.
                        popupMessage = "Aprimorar para nível ${d.upgrade + 1} por ${fmt(d.nextUpgradeCost)} gold?"
                        popupConfirmAction = Runnable { ClanNetworking.upgradeClan() }
                        popup = PopupType.CONFIRM
                    }
                    // The fifth button needs no permission: owners get a disband confirmation,
                    // everyone else a leave confirmation.
                    4 -> { ClanUi.playClick(); if (d.isOwner()) { popupTitle = "Desfazer Clã"; popupMessage = "Isso não pode ser desfeito!"; popupConfirmAction = Runnable { ClanNetworking.disbandClan() } } else { popupTitle = "Sair do Clã"; popupMessage = "Tem certeza que deseja sair?"; popupConfirmAction = Runnable { ClanNetworking.leaveClan() } }; popup = PopupType.CONFIRM }
                }
                return true
            }
        }

        // Press na lista: inicia o arraste; Promover/Expulsar resolvidos no SOLTAR (se sem arraste).
        val listY = memberListY()
        if (mx in contentX until (contentX + contentW)) {
            // The list band runs from y 172 to 354. A press anywhere in it, including the column
            // header, starts a drag.
            if (my in listY until (guiTop + 321)) {
                dragging = true
                dragMoved = false
                dragStartY = tf.localY(mouseY)
                dragRemainder = 0.0
                pendingKind = PEND_NONE
                pendingIdx = -1
                // An intent is recorded only for a row that shows buttons (not the viewer, not the
                // owner), inside the 16 px band rowY − 2 .. rowY + 13, and under a button whose
                // permission the viewer has. The two x ranges do not overlap, so at most one kind
                // is set.
                val row = memberRowAt(mx, my)
                if (row >= 0) {
                    val m = d.members[row]
                    val selfId = class_310.method_1551().method_1548().method_44717()
                    if (m.uuid != selfId && m.role != "OWNER") {
                        val rowY = listY + 30 + (row - memberScrollOffset) * 24
                        if (my in (rowY - 2) until (rowY + 14)) {
                            if (d.hasPermission("PROMOTE_MEMBERS") && mx in (contentX + contentW - 160) until (contentX + contentW - 96)) {
                                pendingKind = PEND_PROMOTE
                                pendingIdx = row
                            }
                            if (d.hasPermission("KICK_MEMBERS") && mx in (contentX + contentW - 90) until (contentX + contentW - 14)) {
                                pendingKind = PEND_KICK
                                pendingIdx = row
                            }
                        }
                    }
                }
                return true
            }
        }
        // Presses on the info card or outside the list and buttons return false.
        return false
    }

    // ── Drag-scroll: arrastar o conteúdo rola a lista da aba, uma linha por vez ────

    override fun method_25403(screenMouseX: Double, screenMouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button != 0) return super.method_25403(screenMouseX, screenMouseY, button, deltaX, deltaY)
        // With a popup open, drags are swallowed. Without a drag started by a press in a scroll
        // area, they go to super.
        if (popup != PopupType.NONE) return true
        if (!dragging) return super.method_25403(screenMouseX, screenMouseY, button, deltaX, deltaY)
        // Once the pointer is more than 6 canvas px from the press, dragMoved stays true for the
        // rest of the gesture, and release skips the recorded action.
        if (kotlin.math.abs(tf.localY(screenMouseY) - dragStartY) > 6) dragMoved = true
        // Delta vem em px reais → converte para px do canvas (divide pela escala).
        dragRemainder += deltaY / tf.scale
        // The remainder accumulates signed canvas px, and each full stride consumed scrolls one
        // row against the drag direction. For example, dragging the member list down 50 canvas px
        // gives two scrollBy(−1) steps and keeps 2 px for the next event; dragging up scrolls
        // forward.
        val stride = when (viewMode) {
            ViewMode.CLAN -> MEMBER_STRIDE
            ViewMode.INVITES -> INVITE_STRIDE
            ViewMode.LEADERBOARD -> LB_STRIDE
            ViewMode.FAQ -> FAQ_STRIDE
            ViewMode.SHOP -> SHOP_STRIDE
        }.toDouble()
        while (dragRemainder >= stride) { scrollBy(-1); dragRemainder -= stride }
        while (dragRemainder <= -stride) { scrollBy(1); dragRemainder += stride }
        return true
    }

    override fun method_25406(screenMouseX: Double, screenMouseY: Double, button: Int): Boolean {
        // Drag state and the intent are copied and cleared before anything else, so every return
        // path below leaves the screen ready for the next press.
        if (button == 0 && dragging) {
            val mx = tf.localX(screenMouseX).toInt()
            val my = tf.localY(screenMouseY).toInt()
            val kind = pendingKind
            val idx = pendingIdx
            val moved = dragMoved
            dragging = false
            dragMoved = false
            pendingKind = PEND_NONE
            pendingIdx = -1
            dragRemainder = 0.0
            // Movement, a missing kind or a missing index means the gesture was a scroll or an
            // empty press, not a button click.
            if (moved || kind == PEND_NONE || idx < 0) return true
            when (kind) {
                PEND_PROMOTE -> {
                    // getOrNull covers a member list that shrank between press and release.
                    // Promote and kick use only the intent recorded at press and do not re-test
                    // the release position.
                    val m = ClanClientData.members.getOrNull(idx) ?: return true
                    ClanUi.playClick()
                    selectedMemberUuid = m.uuid; selectedMemberName = m.name; selectedMemberRole = m.role
                    popup = PopupType.RANK_SELECTOR
                }
                PEND_KICK -> {
                    val m = ClanClientData.members.getOrNull(idx) ?: return true
                    ClanUi.playClick()
                    val ku = m.uuid
                    popupTitle = "Expulsar Membro"
                    popupMessage = "Expulsar ${m.name}?"
                    popupConfirmAction = Runnable { ClanNetworking.kickMember(ku) }
                    popup = PopupType.CONFIRM
                }
                PEND_ACCEPT -> {
                    val inv = ClanClientData.pendingInvites.getOrNull(idx) ?: return true
                    // Accept and decline fire only if the release is still over the same button of
                    // the same card. They call the network at once, without a confirmation popup.
                    if (inviteButtonAt(idx, mx, my) == PEND_ACCEPT) { ClanUi.playClick(); ClanNetworking.acceptInvite(inv.clanId) }
                }
                PEND_DECLINE -> {
                    val inv = ClanClientData.pendingInvites.getOrNull(idx) ?: return true
                    if (inviteButtonAt(idx, mx, my) == PEND_DECLINE) { ClanUi.playClick(); ClanNetworking.declineInvite(inv.clanId) }
                }
                // Buy needs the release on the same card's button, and the purchase itself still
                // goes through a confirmation.
                PEND_BUY -> if (shopItemAt(mx, my) == idx && shopButtonAt(idx, mx, my)) confirmShopBuy(idx)
            }
            return true
        }
        return super.method_25406(screenMouseX, screenMouseY, button)
    }

    /** Abre a confirmação de compra de um booster da Loja do Clã (lado do cliente). */
    private fun confirmShopBuy(idx: Int) {
        // The role is checked again here before any prompt opens. Too little gold opens a RESULT
        // popup instead, without a click sound. Otherwise the CONFIRM Runnable captures only the
        // item key.
        val canBuy = ClanClientData.selfRole == "OWNER" || ClanClientData.selfRole == "ADMIN"
        if (!canBuy) return
        val item = shopItems.getOrNull(idx) ?: return
        if (ClanClientData.goldBalance < item.cost) {
            popupSuccess = false
            popupMessage = "Gold insuficiente!\nNecessário: ${fmt(item.cost)} gold"
            popup = PopupType.RESULT
            return
        }
        ClanUi.playClick()
        val key = item.key
        popupTitle = "Loja do Clã"
        popupMessage = "Comprar booster de ${item.name} por ${fmt(item.cost)} gold?\nTodos os membros online receberão ${item.multi.toInt()}x por ${item.durationMin}min."
        popupConfirmAction = Runnable { ClanNetworking.buyClanBooster(key) }
        popup = PopupType.CONFIRM
    }

    /** Rola a lista/lojinha da aba atual N linhas (Mouse Wheel + drag, com clamp). */
    private fun scrollBy(delta: Int) {
        // A positive delta moves toward later rows. Each branch clamps to 0 .. max(0, size −
        // visible rows); for example, 9 members with 6 visible allow offsets 0..3.
        when (viewMode) {
            ViewMode.CLAN -> memberScrollOffset = (memberScrollOffset + delta).coerceIn(0, maxOf(0, ClanClientData.members.size - memberVisibleRows()))
            ViewMode.INVITES -> invitesScrollOffset = (invitesScrollOffset + delta).coerceIn(0, maxOf(0, ClanClientData.pendingInvites.size - inviteVisibleRows()))
            ViewMode.LEADERBOARD -> lbScrollOffset = (lbScrollOffset + delta).coerceIn(0, maxOf(0, ClanClientData.leaderboard.size - lbVisibleRows()))
            ViewMode.FAQ -> faqScrollOffset = (faqScrollOffset + delta).coerceIn(0, maxFaqScroll())
            ViewMode.SHOP -> shopScrollOffset = (shopScrollOffset + delta).coerceIn(0, maxShopScroll())
        }
    }

    private fun handlePopupClick(mx: Int, my: Int): Boolean {
        // Always returns true, so an open popup absorbs every primary press, including presses
        // outside it. Each branch rebuilds its layout with the same function the draw code used.
        when (popup) {
            PopupType.TEXT_INPUT -> {
                val l = inputPopupLayout()
                val px = l[0]; val py = l[1]; val pw = l[2]; val buttonsY = l[4]

                // Autocomplete: clicar numa sugestão a aplica no campo
                val shown = inputSugShown()
                // Suggestions are tested before the buttons. Picking one replaces the whole input
                // and recomputes suggestions from it, and the popup stays open.
                for (i in 0 until shown) {
                    val idx = i + autocompleteScrollOffset
                    if (idx >= autocompleteSuggestions.size) break
                    val ry = py + 52 + i * 18
                    if (mx in (px + 14) until (px + pw - 14) && my in ry until (ry + 16)) {
                        ClanUi.playClick()
                        popupTextInput = autocompleteSuggestions[idx]
                        refreshAutocompleteSuggestions()
                        return true
                    }
                }

                // A submit may keep the popup open (blank input), swap it for the tag prompt, or
                // close it; submitTextInput decides which.
                if (my in buttonsY until (buttonsY + 20)) {
                    if (mx in (px + 14) until (px + 132)) { ClanUi.playClick(); submitTextInput(); return true }
                    if (mx in (px + pw - 132) until (px + pw - 14)) { ClanUi.playClick(); popup = PopupType.NONE; return true }
                }
            }
            PopupType.CONFIRM -> {
                val l = confirmPopupLayout()
                val px = l[0]; val pw = l[2]; val buttonsY = l[4]
                if (my in buttonsY until (buttonsY + 20)) {
                    // The stored action runs before the popup is cleared, and the popup closes
                    // whatever the action does. A later handleActionResult can then open RESULT.
                    if (mx in (px + 14) until (px + 152)) { ClanUi.playClick(); popupConfirmAction?.run(); popup = PopupType.NONE; return true }
                    if (mx in (px + pw - 152) until (px + pw - 14)) { ClanUi.playClick(); popup = PopupType.NONE; return true }
                }
            }
            PopupType.RESULT -> {
                val l = resultPopupLayout()
                val px = l[0]; val pw = l[2]; val buttonsY = l[4]
                val bx = px + (pw - 84) / 2
                if (mx in bx until (bx + 84) && my in buttonsY until (buttonsY + 20)) {
                    ClanUi.playClick()
                    popup = PopupType.NONE
                    return true
                }
            }
            PopupType.RANK_SELECTOR -> {
                val l = rankPopupLayout()
                val px = l[0]; val py = l[1]; val pw = l[2]; val ph = l[3]
                // Clicking the role the member already has is consumed with no action and the
                // popup stays. A null selectedMemberUuid likewise does nothing.
                val uuid = selectedMemberUuid
                if (mx in (px + 14) until (px + pw - 14)) {
                    if (my in (py + 42) until (py + 60)) {
                        if (selectedMemberRole != "ADMIN" && uuid != null) { ClanUi.playClick(); ClanNetworking.promoteMember(uuid); popup = PopupType.NONE }
                        return true
                    }
                    if (my in (py + 64) until (py + 82)) {
                        if (selectedMemberRole != "MEMBER" && uuid != null) { ClanUi.playClick(); ClanNetworking.demoteMember(uuid); popup = PopupType.NONE }
                        return true
                    }
                    if (my in (py + ph - 28) until (py + ph - 8)) { ClanUi.playClick(); popup = PopupType.NONE; return true }
                }
            }
            PopupType.NONE -> {}
        }
        return true
    }

    // ══════════════════════════════════════════════════════════════════════
    // Popup helpers
    // ══════════════════════════════════════════════════════════════════════

    private fun openTextInput(title: String, purpose: InputPurpose) {
        // Clears the text and suggestions for every prompt. Only the invite prompt asks for player
        // names, which later reach onPlayerNamesReceived.
        popupTitle = title
        popupTextInput = ""
        inputPurpose = purpose
        popup = PopupType.TEXT_INPUT
        autocompleteSuggestions = emptyList()
        autocompleteScrollOffset = 0
        if (purpose == InputPurpose.INVITE_MEMBER) ClanNetworking.requestPlayerNames()
    }

    private fun submitTextInput() {
        val t = popupTextInput.trim()
        // Input is trimmed first. Blank input returns early, so the popup stays open with its text
        // untouched.
        if (t.isEmpty()) return
        when (inputPurpose) {
            InputPurpose.CREATE_CLAN_NAME -> {
                // The first step closes and at once reopens the text popup for the tag, keeping
                // the name in pendingCreateClanName.
                pendingCreateClanName = t
                popup = PopupType.NONE
                openTextInput("Sigla do clã (máx 4 caracteres)", InputPurpose.CREATE_CLAN_TAG)
                return
            }
            // The tag is cut to its first 4 characters after trimming, as the prompt title states.
            InputPurpose.CREATE_CLAN_TAG -> ClanNetworking.createClan(pendingCreateClanName, t.take(4))
            InputPurpose.INVITE_MEMBER -> ClanNetworking.invitePlayer(t)
            InputPurpose.RENAME_CLAN -> ClanNetworking.renameClan(t)
            InputPurpose.SET_TAG_COLOR -> ClanNetworking.setTagColor(t)
        }
        // Every other purpose sends its request and closes at once; the outcome arrives separately
        // through handleActionResult.
        popup = PopupType.NONE
    }

    private fun refreshAutocompleteSuggestions() {
        autocompleteScrollOffset = 0
        // Suggestions exist only for the invite prompt with non-empty input. They are
        // case-insensitive prefix matches against ClanClientData.allPlayerNames, in that list's
        // order, capped at 50. For example, input "ab" matches "abc1" but not "xab2".
        if (inputPurpose == InputPurpose.INVITE_MEMBER && popupTextInput.isNotEmpty()) {
            val lower = popupTextInput.lowercase()
            autocompleteSuggestions = ClanClientData.allPlayerNames
                .filter { it.lowercase().startsWith(lower) }
                .take(50)
        } else {
            autocompleteSuggestions = emptyList()
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 closes an open popup first, and closes the screen only when no popup is
        // open.
        if (keyCode == 256) {
            if (popup != PopupType.NONE) { popup = PopupType.NONE; return true }
            method_25419(); return true
        }

        if (popup == PopupType.TEXT_INPUT) {
            // In the text popup, 257 submits, 259 removes the last character and 258 copies the
            // first suggestion into the field. When a condition fails (empty text, no
            // suggestions), the key falls through to super.
            when (keyCode) {
                257 -> { submitTextInput(); return true }
                259 -> if (popupTextInput.isNotEmpty()) { popupTextInput = popupTextInput.dropLast(1); refreshAutocompleteSuggestions(); return true }
                258 -> if (autocompleteSuggestions.isNotEmpty()) { popupTextInput = autocompleteSuggestions[0]; refreshAutocompleteSuggestions(); return true }
            }
        }

        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Characters are appended only in the text popup, up to 32 of them, and codes below 32 are
        // rejected. Each accepted character recomputes the suggestions.
        if (popup == PopupType.TEXT_INPUT && popupTextInput.length < 32 && chr.code >= 32) {
            popupTextInput += chr
            refreshAutocompleteSuggestions()
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Wheel input over a popup never scrolls the panel; in the text popup it moves the
        // suggestion window, clamped to size − 5. Otherwise the amount is truncated to an integer
        // and negated, so a step smaller than 1 scrolls nothing.
        if (popup != PopupType.NONE) {
            if (popup == PopupType.TEXT_INPUT && autocompleteSuggestions.isNotEmpty()) {
                val maxScroll = maxOf(0, autocompleteSuggestions.size - 5)
                autocompleteScrollOffset = (autocompleteScrollOffset - verticalAmount.toInt()).coerceIn(0, maxScroll)
            }
            return true
        }
        // Scroll pra CIMA (verticalAmount > 0) mostra itens acima (offset DIMINUI).
        scrollBy(-verticalAmount.toInt())
        return true
    }

    // ══════════════════════════════════════════════════════════════════════
    // Player face rendering
    // ══════════════════════════════════════════════════════════════════════

    private fun drawPlayerFace(ctx: class_332, skin: class_2960, x: Int, y: Int, size: Int) {
        // Draws the 8 × 8 region at (8, 8) of the 64 × 64 texture scaled to size × size, then the
        // 8 × 8 region at (40, 8) on top of it at the same spot.
        ctx.method_25293(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64)
        ctx.method_25293(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64)
    }

    private fun getSkinTexture(member: ClanMemberEntry): class_2960 {
        val uuid = member.uuid
        // Lookup order: this screen's cache, then the texture the client already holds for this
        // UUID through method_1562 and method_2871, then a one-time background fetch. Until a
        // result lands in skinCache, DEFAULT_SKIN is returned.
        skinCache[uuid]?.let { return it }
        val client = class_310.method_1551()
        val cachedTex = client.method_1562()?.method_2871(uuid)?.method_52810()?.comp_1626()
        if (cachedTex != null) { skinCache[uuid] = cachedTex; return cachedTex }
        if (skinFetchStarted[uuid] == true) return DEFAULT_SKIN

        skinFetchStarted[uuid] = true
        // When the member entry carries skin data, a GameProfile is built with a textures
        // property, using a null signature when it is empty, and handed to method_52863; the name
        // is cut to 16 characters.
        if (member.skinValue.isNotEmpty()) {
            val gp = GameProfile(uuid, member.name.take(16))
            gp.properties.put("textures", Property(
                "textures", member.skinValue,
                member.skinSignature.ifEmpty { null }
            ))
            // The callback is given client as its executor, so skinCache is written there, and
            // only a non-null texture id is stored.
            client.method_1582().method_52863(gp).thenAcceptAsync({ t: class_8685? ->
                val id = t?.comp_1626()
                if (id != null) skinCache[uuid] = id
            }, client)
        } else {
            // Without skin data, the profile is fetched by UUID on the common pool, and any
            // Throwable yields null. A null result leaves the member on DEFAULT_SKIN for this
            // screen's lifetime, since the started flag is never cleared.
            CompletableFuture.supplyAsync {
                try {
                    val result = client.method_1495().fetchProfile(uuid, false)
                    val gp = result?.profile()
                    if (gp != null) client.method_1582().method_52862(gp)?.comp_1626() else null
                } catch (_: Throwable) { null }
            }.thenAcceptAsync({ tex -> if (tex != null) skinCache[uuid] = tex }, client)
        }
        return DEFAULT_SKIN
    }

    // ══════════════════════════════════════════════════════════════════════
    // Utility & chips
    // ══════════════════════════════════════════════════════════════════════

    private fun fmt(n: Long): String = CurrencyFormatter.format(n)

    /**
     * Unknown role strings are shown unchanged.
     */
    private fun formatRole(r: String) = when (r) {
        "MEMBER" -> "Membro"; "ADMIN" -> "Admin"; "OWNER" -> "Dono"; else -> r
    }

    /**
     * Shows the two largest units, truncating: 3,725,000 ms gives 1h 2m, 90,000 ms gives 1m 30s
     * and 45,000 ms gives 45s. Zero or negative gives agora.
     */
    private fun formatDuration(ms: Long): String {
        if (ms <= 0) return "agora"
        val s = ms / 1000
        val m = s / 60
        val h = m / 60
        return when {
            h > 0 -> "${h}h ${m % 60}m"
            m > 0 -> "${m}m ${s % 60}s"
            else  -> "${s}s"
        }
    }

    private fun drawHeaderChip(
        tr: class_327, ctx: class_332, chipRight: Int, chipY: Int, label: String, cor: Int
    ): Int {
        // Chip width is the label width plus 16 px, at least 92. The chip is drawn ending at
        // chipRight, and the returned edge leaves a 6 px gap; for example, a 120 px chip at 637
        // returns 511.
        val w = Math.max(92, ClanUi.larguraTexto(tr, label) + 16)
        ClanUi.drawPill(ctx, tr, chipRight - w, chipY, w, 16, label, cor)
        return chipRight - (w + 6)
    }
}
