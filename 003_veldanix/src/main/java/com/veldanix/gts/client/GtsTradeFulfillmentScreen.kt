/*
 * Shows a confirmation screen where the player picks one of their own party Pokémon to hand over
 * for a GTS listing that asks for a Pokémon in exchange. method_25426 takes a snapshot of the
 * client party and works out which slots meet the listing's requested spec, storing the indices in
 * eligibleSlots. Each frame, the render method draws the offered Pokémon card, the 3x2 party grid
 * and a status pill from that state. The click handler reuses the same layout rectangles for hit
 * tests. Clicking an eligible slot sends a FulfillTradePayload with the listing id and party
 * index, then calls method_25419.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.FulfillTradePayload
import java.util.Locale

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tela compacta para o comprador finalizar um trade-offer.
 * Mostra o Pokemon oferecido e a party do jogador com destaque nos elegiveis.
 */
@Environment(EnvType.CLIENT)
class GtsTradeFulfillmentScreen(
    private val listing: PokemonSummary,
) : class_437(GtsUi.kit("Confirmar Troca")) {

    /**
     * All layout fields below are in a fixed 664x424 canvas space. tf maps between that space and
     * the screen for drawing, scissoring and mouse coordinates, so hit tests and drawing must both
     * go through it.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    // Layout compacto
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    // Esquerda: card oferecido (estreito)
    private val leftX = guiLeft + 15
    private val leftY = guiTop + 40
    private val leftW = 210
    /**
     * The offered card is 380 - 97 = 283 tall and starts at x 27, y 74.
     */
    private val leftH = guiH - 97

    // Direita: party
    private val gridX = leftX + leftW + 8
    private val gridY = leftY
    /**
     * The grid fills the rest of the panel width minus a 15 margin: gridX = 27 + 210 + 8 = 245, so
     * gridW = 12 + 640 - 15 - 245 = 392.
     */
    private val gridW = guiLeft + guiW - 15 - gridX
    private val gridH = leftH

    // Estados 3D pra renderizar os Pokemon
    private val listingState = FloatingState()
    /**
     * Each of the six slots keeps its own FloatingState across frames, keyed by slot index 0..5.
     */
    private val partyStates = HashMap<Int, FloatingState>()
    /**
     * Built once, on the first draw of the offered card; only its species resource identifier is
     * used.
     */
    private val cachedListingPokemon: Pokemon by lazy { listing.toPokemon() }

    // Aspects cacheados (PokemonSummary.aspects quando presentes, senao
    // derivados de gender+shiny+neutered).
    private val cachedListingAspects: Set<String> by lazy {
        // Aspects supplied by the listing win outright; the fallback is used only when that set is
        // empty. A gender other than male or female adds nothing.
        if (listing.aspects.isNotEmpty()) listing.aspects
        else buildSet {
            if (listing.shiny) add("shiny")
            when (listing.gender) {
                Gender.MALE -> add("male")
                Gender.FEMALE -> add("female")
                else -> {}
            }
            if (listing.isNeutered()) add("neutered")
        }
    }

    /**
     * A snapshot indexed by party slot. The index is sent as-is in the payload, so it must stay
     * aligned with the client party order.
     */
    private var party: List<Pokemon?> = emptyList()
    /**
     * Filled only in method_25426; rendering and clicks read it but never change it.
     */
    private val eligibleSlots: MutableSet<Int> = mutableSetOf()

    init {
        // Fills keys 0..5 up front, so the lookup in drawPartySlot finds a state for every grid
        // slot.
        repeat(6) { partyStates[it] = FloatingState() }
    }

    override fun method_25426() {
        super.method_25426()
        // Recomputed here and again in every render and click, so the canvas mapping follows
        // field_22789 and field_22790.
        tf.compute(field_22789, field_22790)

        // Slots past the end of this list are later read with getOrNull and drawn as empty.
        party = CobblemonClient.storage.party.toList()
        eligibleSlots.clear()

        // Calcula elegibilidade
        val spec = listing.requestedPokemonSpec
        // Without a requested spec no index is added, so eligibleSlots stays empty.
        if (spec != null) {
            party.forEachIndexed { idx, p ->
                if (p != null && doesPokemonMatchSpec(p, spec)) eligibleSlots.add(idx)
            }
        }
    }

    // NADA de pausar o jogo (singleplayer)
    override fun method_25421(): Boolean = false

    /**
     * Every criterion that is non-null must hold; null criteria are skipped. The first failing one
     * returns false.
     */
    private fun doesPokemonMatchSpec(pokemon: Pokemon, spec: PokemonSpec): Boolean {
        // The species name has spaces removed and is lowercased, then compared exactly, so
        // spec.species must already be in that form; "Mr. Mime" becomes "mr.mime".
        val speciesStr = pokemon.species.name.replace(" ", "").lowercase()
        if (speciesStr != spec.species) return false
        spec.minLevel?.let { if (pokemon.level < it) return false }
        spec.shiny?.let { if (pokemon.shiny != it) return false }
        spec.nature?.let {
            // Only the path part of the nature identifier is compared, ignoring case.
            if (!pokemon.nature.name.method_12832().equals(it, true)) return false
        }
        spec.ability?.let {
            if (!pokemon.ability.template.name.equals(it, true)) return false
        }
        for ((statName, minValue) in spec.ivs) {
            // IV minimums are truncated to Int, so 30.9 requires 30.
            val min = minValue.toInt()
            val stat = Stats.PERMANENT.firstOrNull {
                it.identifier.method_12832().equals(statName, true)
            } ?: continue
            if (pokemon.ivs.getOrDefault(stat) < min) return false
        }
        return true
    }

    // === Layout da grade de slots 3x2 da party ===

    private fun slotRect(i: Int): IntArray {
        // Three columns share the grid width minus 16 padding and two gaps: (392 - 16 - 12) / 3 =
        // 121 by integer division. Rows work the same way: (283 - 20 - 6) / 2 = 128.
        val cardW = (gridW - 16 - GAP * (COLS - 1)) / COLS
        val cardH = (gridH - 20 - GAP) / 2
        val col = i % COLS
        // Slot 4 gives col 1, row 1, so x = 245 + 8 + 127 = 380 and y = 74 + 10 + 134 = 218.
        val row = i / COLS
        return intArrayOf(
            gridX + 8 + col * (cardW + GAP),
            gridY + 10 + row * (cardH + GAP),
            cardW,
            cardH
        )
    }

    private fun cancelRect(): IntArray {
        // Botao centralizado perto da base do painel.
        val w = 96
        // This resolves to x = 12 + (640 - 96) / 2 = 284 and y = 374, which places it inside the
        // panel, whose bottom is at 414.
        return intArrayOf(guiLeft + (guiW - w) / 2, guiTop + 340, w, 20)
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Suprime o dim de fundo (nem chama super).
        // A propria moldura da GtsUi ja desenha o backdrop interno.
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        // The mouse is converted to canvas coordinates once per frame; every hover test below
        // compares against canvas layout values.
        val lx = tf.localX(mouseX).toInt()
        val ly = tf.localY(mouseY).toInt()
        val t = field_22793
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // All drawing up to tf.end, the tooltip included, happens in canvas space.
        tf.begin(ctx)

        GtsUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        GtsUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        GtsUi.drawPlaca(ctx, t, "CONFIRMAR TROCA", guiLeft + guiW / 2, guiTop - 7)
        GtsUi.drawTexto(
            ctx,
            t,
            "TOQUE NUM POK\u00c9MON ELEG\u00cdVEL PARA CONCLUIR",
            guiLeft + 15,
            guiTop + 22,
            GtsUi.TEXT_DIM
        )

        // Indicador de elegibilidade no canto superior direito
        val eligibleCount = eligibleSlots.size
        // With no spec this shows "SEM REQUISITOS" instead of a count, even though the count would
        // be zero.
        val status = when {
            listing.requestedPokemonSpec == null -> "SEM REQUISITOS"
            eligibleCount == 0 -> "NENHUM ELEG\u00cdVEL"
            else -> "$eligibleCount ELEG\u00cdVEL(IS)"
        }
        val statusCor = when {
            listing.requestedPokemonSpec == null -> GtsUi.TEXT_MUTED
            eligibleCount == 0 -> GtsUi.VERMELHO
            else -> GtsUi.ESMERALDA
        }
        // The pill is at least 80 wide and grows to the text width plus 16, anchored to the
        // panel's right margin.
        val stW = maxOf(80, GtsUi.larguraTexto(t, status) + 16)
        GtsUi.drawPill(ctx, t, guiLeft + guiW - 15 - stW, guiTop + 16, stW, 16, status, statusCor)

        // === Lado ESQUERDO: Pokemon oferecido ===
        drawListingCard(ctx, lx, ly)

        // === Lado DIREITO: Party 3x2 ===
        drawPartyGrid(ctx, lx, ly)

        // Botao cancelar
        cancelRect().also { r ->
            GtsUi.drawActionButton(
                ctx,
                t,
                r[0],
                r[1],
                r[2],
                r[3],
                "Cancelar",
                lx,
                ly,
                GtsUi.VERMELHO
            )
        }

        // Tooltip do Pokemon oferecido
        val hoverListing =
            lx >= leftX && lx < leftX + leftW && ly >= leftY && ly < leftY + leftH
        if (hoverListing) {
            // Receives effectiveExpiry and formatTime as function references so the builder can
            // compute remaining time.
            val ttLines = TooltipBuilder.buildLinesForListing(
                listing,
                this::effectiveExpiry,
                this::formatTime
            )
            // The tooltip is placed at the canvas-local mouse position, because it is drawn before
            // tf.end.
            ctx.method_51434(
                t,
                ttLines,
                lx,
                ly
            )
        }

        tf.end(ctx)
    }

    private fun drawListingCard(ctx: class_332, mx: Int, my: Int) {
        val t = field_22793
        // Card do Pokemon oferecido
        GtsUi.drawCardPalco(ctx, leftX, leftY, leftW, leftH, false, GtsUi.ELETRICO)
        GtsUi.drawTextoCentrado(ctx, t, "OFERECIDO", leftX + leftW / 2, leftY + 10, GtsUi.TEXT_DIM)

        // Pokemon 3D
        listingState.currentAspects = cachedListingAspects
        try {
            // Clips the model to the card's upper area, from y 22 to y 140 relative to the card,
            // so the text below stays clear.
            tf.scissor(ctx, leftX + 5, leftY + 22, leftX + leftW - 5, leftY + 140)
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904(leftX + leftW / 2.0, leftY + 28.0, 100.0)
            val bounds = cachedListingPokemon.species.resourceIdentifier
            drawProfile(
                bounds,
                ctx.method_51448(),
                listingState,
                0F, 42F
            )
            ctx.method_51448().method_22909()
            ctx.method_44380()
        } catch (_: Exception) {
            try { ctx.method_44380() } catch (_: Exception) {}
        }

        // Infos - nome em ciano claro
        val species = listing.species.let { s -> if (s.isNotEmpty()) s[0].uppercase(Locale.ROOT) + s.substring(1) else s }
        GtsUi.drawTextoCentrado(
            ctx,
            t,
            if (listing.shiny) "* $species" else species,
            leftX + leftW / 2,
            leftY + 150,
            if (listing.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO
        )
        GtsUi.drawTextoCentrado(
            ctx,
            t,
            "LV.${listing.level}",
            leftX + leftW / 2,
            leftY + 164,
            GtsUi.TEXT_DIM
        )
        GtsUi.drawTextoCentrado(
            ctx,
            t,
            GtsUi.truncateKit(t, "VENDEDOR: ${GtsUi.limpo(listing.sellerName)}", leftW - 20),
            leftX + leftW / 2,
            leftY + 178,
            GtsUi.INDIGO_CLARO
        )

        // Requisito
        val spec = listing.requestedPokemonSpec
        // The requirement box sits 82 above the card bottom, at y 74 + 283 - 82 = 275, and is 70
        // tall. Its lines start at 295 and step 12.
        GtsUi.drawCard(ctx, leftX + 10, leftY + leftH - 82, leftW - 20, 70, false, GtsUi.INDIGO_CLARO)
        GtsUi.drawTexto(ctx, t, "PEDE:", leftX + 18, leftY + leftH - 74, GtsUi.INDIGO_CLARO)
        // Only the species, the minimum level and a required shiny are listed here; nature,
        // ability and IV limits still apply in doesPokemonMatchSpec.
        if (spec != null) {
            var ry = leftY + leftH - 62
            val sp = spec.species.let { s -> if (s.isNotEmpty()) s[0].uppercase(Locale.ROOT) + s.substring(1) else s }
            GtsUi.drawTexto(
                ctx,
                t,
                GtsUi.truncateKit(t, sp, leftW - 36),
                leftX + 18,
                ry,
                GtsUi.TEXT_PRIMARY
            )
            ry += 12
            spec.minLevel?.let { GtsUi.drawTexto(ctx, t, "N\u00cdVEL M\u00cdN: $it", leftX + 18, ry, GtsUi.TEXT_DIM); ry += 12 }
            if (spec.shiny == true) GtsUi.drawTexto(ctx, t, "SHINY OBRIGAT\u00d3RIO", leftX + 18, ry, GtsUi.DOURADO)
        } else {
            GtsUi.drawTexto(ctx, t, "Sem requisitos", leftX + 18, leftY + leftH - 62, GtsUi.TEXT_MUTED)
        }
    }

    private fun drawPartyGrid(ctx: class_332, mx: Int, my: Int) {
        GtsUi.drawCardPalco(ctx, gridX, gridY, gridW, gridH, false, GtsUi.INDIGO)

        for (i in 0 until 6) {
            val r = slotRect(i)
            val pokemon = party.getOrNull(i)
            val eligible = i in eligibleSlots
            // Hover is only ever true for eligible slots, so ineligible or empty ones never
            // highlight.
            val isHover = eligible && mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]
            drawPartySlot(ctx, r[0], r[1], r[2], r[3], i, pokemon, eligible, isHover)
        }
    }

    private fun drawPartySlot(
        ctx: class_332,
        sx: Int, sy: Int, sw: Int, sh: Int,
        slotIndex: Int,
        pokemon: Pokemon?,
        eligible: Boolean,
        hover: Boolean
    ) {
        val t: class_327 = field_22793
        // Slot com borda por condicao
        GtsUi.drawCard(
            ctx, sx, sy, sw, sh,
            hover = hover,
            borderColor = when {
                // Empty slots get no border colour, eligible ones green and the rest a muted
                // colour.
                pokemon == null -> null
                eligible -> GtsUi.ESMERALDA
                else -> GtsUi.TEXT_MUTED
            }
        )

        if (pokemon == null) {
            GtsUi.drawTextoCentrado(ctx, t, "Vazio", sx + sw / 2, sy + sh / 2 - 4, GtsUi.TEXT_MUTED)
            return
        }

        // Pokemon 3D via FloatingState
        val partyState = partyStates[slotIndex]
        if (partyState != null) {
            partyState.currentAspects = pokemon.aspects
            try {
                // The bottom 32 pixels stay outside the clip and are reserved for the name, at sh
                // - 28, and the level, at sh - 17.
                tf.scissor(ctx, sx + 1, sy + 1, sx + sw - 1, sy + sh - 32)
                ctx.method_51448().method_22903()
                ctx.method_51448().method_22904((sx + sw / 2).toDouble(), sy + 6.0, 100.0)
                val bounds = pokemon.species.resourceIdentifier
                drawProfile(
                    bounds,
                    ctx.method_51448(),
                    partyState,
                    0F, (minOf(sw, sh - 32) * 0.48f).coerceAtLeast(12f)
                )
                ctx.method_51448().method_22909()
                ctx.method_44380()
            } catch (_: Exception) {
                try { ctx.method_44380() } catch (_: Exception) {}
            }
        }

        // Nome ciano ou dourado para shiny
        val species = pokemon.species.name.let { s -> if (s.isNotEmpty()) s[0].uppercase(Locale.ROOT) + s.substring(1) else s }
        GtsUi.drawTextoCentrado(
            ctx,
            t,
            GtsUi.truncateKit(t, if (pokemon.shiny) "* $species" else species, sw - 10),
            sx + sw / 2,
            sy + sh - 28,
            if (pokemon.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO
        )
        GtsUi.drawTextoCentrado(
            ctx,
            t,
            "LV.${pokemon.level}",
            sx + sw / 2,
            sy + sh - 17,
            GtsUi.TEXT_DIM
        )

        // Selo de status no canto
        val badge = if (eligible) "OK" else "X"
        // Right-aligned: the badge's text width is subtracted so it ends 8 pixels from the slot
        // edge.
        GtsUi.drawTexto(
            ctx,
            t,
            badge,
            sx + sw - 8 - GtsUi.larguraTexto(t, badge),
            sy + 6,
            if (eligible) GtsUi.ESMERALDA else GtsUi.VERMELHO
        )

        // Nao eligivel - escurece (sem texto)
        if (!eligible) {
            // Drawn last, so the overlay also covers the model, name and badge of ineligible
            // slots.
            ctx.method_25294(sx + 2, sy + 2, sx + sw - 2, sy + sh - 2, GtsUi.c(0, 0, 0, 110))
        }
    }

    private fun effectiveExpiry(l: PokemonSummary): Long {
        // A listing without a positive expiresAt is treated as expiring 24 * 60 * 60 * 1000 =
        // 86,400,000 after its timestamp.
        return if (l.expiresAt > 0L) l.expiresAt else l.timestamp + 24L * 60L * 60L * 1000L
    }

    private fun formatTime(totalSeconds: Int): String {
        // Zero or negative input yields "Expirado". 3725 gives "1h 2m", 125 gives "2m 05s" and 45
        // gives "45s".
        if (totalSeconds <= 0) return "Expirado"
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        if (h > 0) return "${h}h ${m}m"
        val s = totalSeconds % 60
        if (m > 0) return "${m}m ${String.format("%02d", s)}s"
        return "${s}s"
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; any other button goes straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val plx = tf.localX(mouseX).toInt()
        val ply = tf.localY(mouseY).toInt()

        // Cancelar
        cancelRect().also { r ->
            if (plx >= r[0] && plx < r[0] + r[2] && ply >= r[1] && ply < r[1] + r[3]) {
                // The cancel button is tested before the slots, although the two areas do not
                // overlap in the current layout.
                GtsUi.playClick()
                method_25419()
                return true
            }
        }

        // Clique nos slots da party
        for (i in 0 until 6) {
            val r = slotRect(i)
            if (plx >= r[0] && plx < r[0] + r[2] && ply >= r[1] && ply < r[1] + r[3]) {
                if (i in eligibleSlots) {
                    GtsUi.playClick()
                    // The party index i is sent with the listing id; eligibility comes from the
                    // snapshot taken in method_25426, not from the party as it is now.
                    ClientPlayNetworking.send(FulfillTradePayload(listing.listingId, i))
                    method_25419()
                }
                // Slots nao eligiveis: nao fecha a tela, usuario pode tentar outro
                return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 calls method_25419 and consumes the event; every other key goes to super.
        if (keyCode == 256) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    companion object {
        /**
         * The 640x380 panel at (12, 34) leaves 12 on each side horizontally, 34 above for the
         * title plate drawn at guiTop - 7, and 10 below.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 640
        private const val PANEL_H = 380
        private const val COLS = 3
        private const val GAP = 6
    }
}
