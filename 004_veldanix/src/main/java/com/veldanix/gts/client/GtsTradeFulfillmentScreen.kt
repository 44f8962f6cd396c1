/*
 * Shows a confirmation screen for accepting a trade listing: the offered Pokémon sits on the left
 * and the player's party is a 3×2 grid on the right. When the screen opens, it copies the party
 * from the client's storage and marks which slots match the listing's requested spec. Each frame
 * resets the hover flags, and the draw methods set them again. Mouse and key handlers then act on
 * whatever the last frame recorded. Left-clicking an eligible slot sends a FulfillTradePayload
 * with the listing id and that slot index, then closes the screen.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.FulfillTradePayload
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Client-only screen tied to one PokemonSummary. The listing's Pokemon and aspects are built
 * lazily once and reused on every frame.
 */
@Environment(EnvType.CLIENT)
class GtsTradeFulfillmentScreen(
    private val listing: PokemonSummary
) : class_437(class_2561.method_43470("GTS - Confirmar Troca")) {

    /**
     * Panel size bounds and the fixed 3×2 party grid; all layout math below derives from these.
     */
    companion object {
        private const val GUI_W_MAX = 456
        private const val GUI_H_MAX = 260
        private const val GUI_W_MIN = 320
        private const val GUI_H_MIN = 200

        private const val HEADER_H = 38
        private const val FOOTER_H = 24
        private const val COLS = 3
        private const val ROWS = 2
    }

    /**
     * Each model has its own FloatingState so its animation state is kept across frames. The
     * listing uses one state, and each party slot index 0..5 uses its own.
     */
    private val listingState = FloatingState()
    private val partyStates = HashMap<Int, FloatingState>()

    /**
     * Built on first draw and cached, so the listing is converted to a Pokemon once rather than
     * every frame.
     */
    private val cachedListingPokemon: Pokemon by lazy { listing.toPokemon() }
    /**
     * Uses the listing's own aspects when present. Otherwise it rebuilds them from the flags; for
     * example, a shiny female listing with no aspects gives {"shiny", "female"}, and a genderless,
     * non-shiny one gives an empty set.
     */
    private val cachedListingAspects: Set<String> by lazy {
        if (listing.aspects.isNotEmpty()) listing.aspects
        else {
            val a = mutableSetOf<String>()
            if (listing.shiny) a.add("shiny")
            when (listing.gender) {
                Gender.MALE -> a.add("male")
                Gender.FEMALE -> a.add("female")
                else -> {}
            }
            if (listing.isNeutered) a.add("neutered")
            a
        }
    }

    private var party: List<Pokemon?> = emptyList()
    /**
     * Party indices that passed doesPokemonMatchSpec. It stays empty when the listing has no
     * requested spec, so in that case no slot can be hovered or picked.
     */
    private val eligibleSlots = mutableSetOf<Int>()

    private var guiLeft = 0
    private var guiTop = 0
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX

    /**
     * Hover results written during rendering and read by the click handler. -1 means no eligible
     * slot is under the cursor.
     */
    private var hoveredPartySlot = -1
    private var listingHovered = false
    private var cancelHovered = false

    init {
        for (i in 0 until COLS * ROWS) {
            partyStates[i] = FloatingState()
        }
    }

    override fun method_25426() {
        super.method_25426()
        // Takes a snapshot of the party when the screen opens. Later party changes are not seen
        // until this runs again.
        party = CobblemonClient.storage.party.toList()

        val spec = listing.requestedPokemonSpec
        if (spec != null) {
            party.forEachIndexed { index, pokemon ->
                if (pokemon != null && doesPokemonMatchSpec(pokemon, spec)) {
                    eligibleSlots.add(index)
                }
            }
        }

        // Clamps the panel to 8 px margins within the min and max sizes. For example, a width of
        // 400 gives min(456, max(320, 384)) = 384 and guiLeft 8; a width of 300 gives 320 and
        // guiLeft -10, so the minimum wins over the margin.
        guiW = minOf(GUI_W_MAX, max(GUI_W_MIN, field_22789 - 16))
        guiH = minOf(GUI_H_MAX, max(GUI_H_MIN, field_22790 - 16))
        guiLeft = (field_22789 - guiW) / 2
        guiTop = (field_22790 - guiH) / 2
    }

    /**
     * Checks every requirement in turn and rejects at the first mismatch. Species must match
     * exactly after removing spaces and lowercasing, so "Mr. Mime" becomes "mr.mime" and
     * spec.species has to be written in that form. Null optional fields are skipped.
     */
    private fun doesPokemonMatchSpec(pokemon: Pokemon, spec: PokemonSpec): Boolean {
        val speciesName = pokemon.species.name.replace(" ", "").lowercase(Locale.ROOT)
        if (speciesName != spec.species) return false

        spec.minLevel?.let {
            if (pokemon.level < it) return false
        }

        spec.shiny?.let {
            if (pokemon.shiny != it) return false
        }

        spec.nature?.let {
            // Compares only the path part of the nature's identifier, ignoring case.
            val pn = pokemon.nature.name.method_12832()
            if (!pn.equals(it, ignoreCase = true)) return false
        }

        spec.ability?.let {
            val pa = pokemon.ability.template.name
            if (!pa.equals(it, ignoreCase = true)) return false
        }

        // Each IV entry is a minimum. A stat name that matches no permanent stat identifier is
        // ignored rather than failing the match.
        for ((statName, minValue) in spec.ivs) {
            val stat = Stats.PERMANENT.find { it.identifier.method_12832().equals(statName, ignoreCase = true) }
            if (stat != null) {
                val iv = pokemon.ivs.getOrDefault(stat)
                if (iv < minValue) return false
            }
        }

        return true
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        AuctionStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Cleared before drawing so that a slot or button left last frame does not stay hovered;
        // the draw methods below set these again.
        hoveredPartySlot = -1
        listingHovered = false
        cancelHovered = false

        super.method_25394(ctx, mouseX, mouseY, delta)
        AuctionStyleKit.drawPanel(ctx, guiLeft, guiTop, guiW, guiH, HEADER_H, FOOTER_H)
        drawHeader(ctx)
        drawBody(ctx, mouseX, mouseY, delta)
        drawFooter(ctx, mouseX, mouseY)

        // The tooltip is drawn after the body and footer so it appears above them. It is built
        // only while the listing card is under the cursor.
        if (listingHovered) {
            val lines = TooltipBuilder.buildLinesForListing(
                listing,
                GtsTradeFulfillmentScreenRenderLinesClosure(this),
                GtsTradeFulfillmentScreenRenderLinesClosure2(this)
            )
            ctx.method_51434(field_22793, lines, mouseX, mouseY)
        }
    }

    private fun drawHeader(ctx: class_332) {
        // Despite its name, this is the header's top y coordinate.
        val hx = guiTop + 2
        AuctionStyleKit.drawHeaderGradient(ctx, guiLeft, hx, guiW, HEADER_H - 2)

        val speciesName = listing.species.replaceFirstChar { it.uppercase(Locale.ROOT) }
        ctx.method_27534(
            field_22793,
            class_2561.method_43470("CONFIRMAR TROCA - $speciesName").method_27692(class_124.field_1067),
            guiLeft + guiW / 2,
            hx + 6,
            AuctionStyleKit.ACCENT_CYAN
        )

        ctx.method_27534(
            field_22793,
            class_2561.method_43470("Selecione um Pokémon que atenda aos requisitos para concluir a troca"),
            guiLeft + guiW / 2,
            hx + 20,
            AuctionStyleKit.TEXT_DIM
        )
    }

    private fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val bodyX = guiLeft + 8
        val bodyY = guiTop + HEADER_H + 4
        val bodyW = guiW - 16
        val bodyH = guiH - HEADER_H - FOOTER_H - 8

        ctx.method_25294(bodyX, bodyY, bodyX + bodyW, bodyY + bodyH, AuctionStyleKit.PANEL_BG_DARK)

        // Gives the listing card 38% of the body width, clamped to 120..150. For example, guiW 456
        // gives bodyW 440 and 167, which is clamped to 150; guiW 320 gives bodyW 304 and 115,
        // which is raised to 120.
        val leftW = (bodyW * 38 / 100).coerceIn(120, 150)
        val leftX = bodyX + 6
        val leftY = bodyY + 6
        val leftH = bodyH - 12

        drawListingCard(ctx, leftX, leftY, leftW, leftH, mouseX, mouseY)

        // The grid takes the remaining width after the card and an 8 px gap, keeping a 6 px right
        // margin.
        val gridX = leftX + leftW + 8
        val gridY = bodyY + 6
        val gridW = bodyX + bodyW - gridX - 6
        val gridH = bodyH - 12

        drawPartyGrid(ctx, gridX, gridY, gridW, gridH, mouseX, mouseY, delta)
    }

    private fun drawListingCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int) {
        // The bounds are half-open, so a pixel on the right or bottom edge does not count as
        // inside.
        listingHovered = x <= mouseX && mouseX < x + w && y <= mouseY && mouseY < y + h

        ctx.method_25294(x, y, x + w, y + h, AuctionStyleKit.CARD_BG)

        val border = if (listingHovered) AuctionStyleKit.CARD_HOVER_BORDER else AuctionStyleKit.CARD_BORDER
        // The top and left edges use the border color, and the bottom and right edges a 25-step
        // darker shade, which gives a raised look.
        ctx.method_25294(x, y, x + w, y + 1, border)
        ctx.method_25294(x, y + h - 1, x + w, y + h, AuctionStyleKit.darken(border, 25))
        ctx.method_25294(x, y, x + 1, y + h, border)
        ctx.method_25294(x + w - 1, y, x + w, y + h, AuctionStyleKit.darken(border, 25))

        ctx.method_25294(
            x + 1, y + 1, x + w - 1, y + 2,
            AuctionStyleKit.lighten(AuctionStyleKit.CARD_BG, 12)
        )

        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 14, AuctionStyleKit.c(12, 16, 28, 220))
        ctx.method_27534(
            field_22793,
            class_2561.method_43470("OFERECIDO").method_27692(class_124.field_1067),
            x + w / 2,
            y + 4,
            AuctionStyleKit.ACCENT_CYAN
        )

        // Aspects are applied before drawing so the model reflects shiny and gender variants.
        listingState.setCurrentAspects(cachedListingAspects)
        val modelTop = y + 16
        val modelBottom = y + h - 62
        // Kept at 20 or more so a very short card still gets a usable model scale.
        val modelH = (modelBottom - modelTop).coerceAtLeast(20)
        val modelW = w - 4

        // The matching pop and end calls come after the try, so they still run when drawProfile
        // throws. Exceptions are swallowed so one model that fails to render does not abort the
        // rest of the frame.
        ctx.method_44379(x + 2, modelTop, x + w - 2, modelBottom)
        ctx.method_51448().method_22903()
        try {
            // For example, modelW 146 and modelH 100 give a scale of 55; small cards keep at least
            // 20.
            val scale = (min(modelW, modelH) * 0.55f).coerceAtLeast(20f)
            ctx.method_51448().method_22904(
                (x + w / 2).toDouble(),
                (modelTop + 4).toDouble(),
                100.0
            )
            drawProfile(
                cachedListingPokemon.species.resourceIdentifier,
                ctx.method_51448(),
                listingState,
                0f,
                scale
            )
        } catch (_: Exception) {
        }
        ctx.method_51448().method_22909()
        ctx.method_44380()

        val speciesName = listing.species.replaceFirstChar { it.uppercase(Locale.ROOT) }
        val nameColor = if (listing.shiny) AuctionStyleKit.ACCENT_CYAN else AuctionStyleKit.ACCENT_GREEN
        val nameLabel = if (listing.shiny) "✨ $speciesName" else speciesName
        ctx.method_27534(field_22793, class_2561.method_43470(nameLabel), x + w / 2, y + h - 60, nameColor)

        ctx.method_27534(
            field_22793,
            class_2561.method_43470("Lv. ${listing.level}"),
            x + w / 2,
            y + h - 50,
            AuctionStyleKit.ACCENT_CYAN
        )

        ctx.method_27534(
            field_22793,
            class_2561.method_43470("Vendedor: ${listing.sellerName}"),
            x + w / 2,
            y + h - 38,
            AuctionStyleKit.TEXT_SECONDARY
        )

        val spec = listing.requestedPokemonSpec
        if (spec != null) {
            ctx.method_25294(x + 4, y + h - 30, x + w - 4, y + h - 4, AuctionStyleKit.c(10, 12, 22, 220))
            AuctionStyleKit.drawBorder(ctx, x + 4, y + h - 30, w - 8, 26, AuctionStyleKit.ACCENT_AMBER)

            val reqSpecies = spec.species.replaceFirstChar { it.uppercase(Locale.ROOT) }
            // Lists only species, minimum level and the shiny flag; nature, ability and IV
            // requirements are not shown here.
            val reqMain = buildString {
                append(reqSpecies)
                spec.minLevel?.let { append(" • Lv≥$it") }
                if (spec.shiny == true) append(" • ✨")
            }
            // Shorten the requirement line until it fits inside the box
            var trim = reqMain
            // Stops at 2 characters even if the text still overflows, so the loop always ends.
            while (field_22793.method_1727(trim) > w - 12 && trim.length > 2) {
                trim = trim.dropLast(1)
            }
            ctx.method_51433(field_22793, "Pede:", x + 8, y + h - 27, AuctionStyleKit.ACCENT_AMBER, true)
            ctx.method_51433(field_22793, trim, x + 8, y + h - 17, AuctionStyleKit.TEXT_PRIMARY, true)
        } else {
            ctx.method_27534(
                field_22793,
                class_2561.method_43470("Sem requisitos específicos"),
                x + w / 2,
                y + h - 18,
                AuctionStyleKit.TEXT_DIM
            )
        }
    }

    private fun drawPartyGrid(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        ctx.method_25294(x, y, x + w, y + 12, AuctionStyleKit.c(12, 16, 28, 220))
        ctx.method_27534(
            field_22793,
            class_2561.method_43470("SUA PARTY").method_27692(class_124.field_1067),
            x + w / 2,
            y + 2,
            AuctionStyleKit.ACCENT_CYAN
        )

        val gridTop = y + 16
        val gridH = h - 16
        val gap = 4
        // With w 200 and a gap of 4, cardW is (200 - 8) / 3 = 64. Integer division can leave up to
        // 2 px unused at the right.
        val cardW = (w - (COLS - 1) * gap) / COLS
        val cardH = (gridH - (ROWS - 1) * gap) / ROWS

        for (slot in 0 until COLS * ROWS) {
            // Slots fill row by row; for example, slot 4 is column 1, row 1.
            val col = slot % COLS
            val row = slot / COLS
            val cx = x + col * (cardW + gap)
            val cy = gridTop + row * (cardH + gap)

            // A party shorter than six entries shows the missing slots as empty.
            val pokemon = party.getOrNull(slot)
            val isEligible = slot in eligibleSlots
            // Only eligible slots can be hovered (and therefore picked)
            val hovered = cx <= mouseX && mouseX < cx + cardW && cy <= mouseY && mouseY < cy + cardH && isEligible
            if (hovered) hoveredPartySlot = slot

            drawPartySlot(ctx, cx, cy, cardW, cardH, slot, pokemon, isEligible, hovered)
        }
    }

    private fun drawPartySlot(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        slotIndex: Int, pokemon: Pokemon?, eligible: Boolean, hovered: Boolean
    ) {
        val empty = pokemon == null

        // An empty slot keeps its look even when eligible or hovered. Hover only affects filled
        // eligible slots, because hovered is already false for ineligible ones.
        val bg = when {
            empty -> AuctionStyleKit.c(14, 16, 28, 255)
            hovered -> AuctionStyleKit.CARD_HOVER_BG
            else -> AuctionStyleKit.CARD_BG
        }
        ctx.method_25294(x, y, x + w, y + h, bg)

        val border = when {
            empty -> AuctionStyleKit.CARD_BORDER
            hovered -> AuctionStyleKit.CARD_HOVER_BORDER
            eligible -> AuctionStyleKit.ACCENT_GREEN
            else -> AuctionStyleKit.CARD_BORDER
        }
        ctx.method_25294(x, y, x + w, y + 1, border)
        ctx.method_25294(x, y + h - 1, x + w, y + h, AuctionStyleKit.darken(border, 25))
        ctx.method_25294(x, y, x + 1, y + h, border)
        ctx.method_25294(x + w - 1, y, x + w, y + h, AuctionStyleKit.darken(border, 25))

        if (pokemon == null) {
            ctx.method_27534(
                field_22793,
                class_2561.method_43470("vazio"),
                x + w / 2,
                y + h / 2 - 4,
                AuctionStyleKit.TEXT_DIM
            )
            return
        }

        ctx.method_51433(field_22793, "#${slotIndex + 1}", x + 3, y + 3, AuctionStyleKit.TEXT_DIM, true)

        val state = partyStates[slotIndex]
        if (state != null) {
            state.setCurrentAspects(pokemon.aspects)

            // Clips the model so it cannot spill into the 18 px name and level strip at the bottom
            // of the card.
            ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 18)
            ctx.method_51448().method_22903()
            try {
                val cx = x + w / 2
                val ty = y + 4
                val scale = (min(w, h - 18) * 0.45f).coerceAtLeast(12f)
                ctx.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
                drawProfile(
                    pokemon.species.resourceIdentifier,
                    ctx.method_51448(),
                    state,
                    0f,
                    scale
                )
            } catch (_: Exception) {
            }
            ctx.method_51448().method_22909()
            ctx.method_44380()
        }

        val speciesName = pokemon.species.name.replaceFirstChar { it.uppercase(Locale.ROOT) }
        val nameColor = if (pokemon.shiny) AuctionStyleKit.ACCENT_CYAN else AuctionStyleKit.ACCENT_GREEN
        var nameStr = if (pokemon.shiny) "✨ $speciesName" else speciesName
        // Trims the name to the card width minus padding, with the same 2-character floor as the
        // requirement line.
        while (field_22793.method_1727(nameStr) > w - 6 && nameStr.length > 2) {
            nameStr = nameStr.dropLast(1)
        }
        ctx.method_51433(field_22793, nameStr, x + 3, y + h - 18, nameColor, true)
        ctx.method_51433(
            field_22793,
            "Lv.${pokemon.level}",
            x + 3,
            y + h - 9,
            AuctionStyleKit.ACCENT_CYAN,
            true
        )

        val chipText = if (eligible) "✓" else "✗"
        val chipColor = if (eligible) AuctionStyleKit.ACCENT_GREEN else AuctionStyleKit.ACCENT_RED
        val chipBg = AuctionStyleKit.c(10, 12, 22, 220)
        val chipW = 9
        val chipH = 9
        val chipX = x + w - chipW - 2
        val chipY = y + 2
        ctx.method_25294(chipX, chipY, chipX + chipW, chipY + chipH, chipBg)
        AuctionStyleKit.drawBorder(ctx, chipX, chipY, chipW, chipH, chipColor)
        ctx.method_51433(field_22793, chipText, chipX + 2, chipY + 1, chipColor, true)

        // The overlay goes on last, so it dims the model, text and chip of every filled slot the
        // player cannot pick.
        if (!eligible) {
            ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, AuctionStyleKit.LOCKED_OVERLAY)
        }
    }

    private fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val fy = guiTop + guiH - FOOTER_H
        AuctionStyleKit.drawFooterGradient(ctx, guiLeft, fy, guiW, FOOTER_H - 2)

        // When there is no spec the count is always 0, so the first branch is checked first to
        // show the "no requirements" text instead of "none eligible".
        val eligibleCount = eligibleSlots.size
        val statusText = when {
            listing.requestedPokemonSpec == null -> "Esta troca não tem requisitos."
            eligibleCount == 0 -> "Nenhum Pokémon elegível na sua party."
            else -> "Pokémon elegíveis: $eligibleCount"
        }
        val statusColor = when {
            listing.requestedPokemonSpec == null -> AuctionStyleKit.TEXT_DIM
            eligibleCount == 0 -> AuctionStyleKit.ACCENT_RED
            else -> AuctionStyleKit.ACCENT_GREEN
        }
        ctx.method_51433(field_22793, statusText, guiLeft + 10, fy + 8, statusColor, true)

        val btnW = 100
        val btnH = 16
        val btnX = guiLeft + guiW - btnW - 8
        val btnY = fy + 4
        // The button helper draws the button and returns whether the cursor is over it; the click
        // handler reads that result.
        cancelHovered = AuctionStyleKit.drawAccentButton(
            ctx, field_22793, btnX, btnY, btnW, btnH,
            "CANCELAR",
            mouseX, mouseY,
            AuctionStyleKit.ACCENT_RED
        )
    }

    /**
     * Falls back to the creation timestamp plus 86,400,000 when expiresAt is not positive. For
     * example, timestamp 1,000 with expiresAt 0 gives 86,401,000.
     */
    internal fun effectiveExpiry(l: PokemonSummary): Long =
        if (l.expiresAt > 0L) l.expiresAt else l.timestamp + 86_400_000L

    /**
     * Shows at most two units. 3725 gives "1h 2m", 125 gives "2m 05s", 45 gives "45s", and 0 or
     * less gives "Expirado".
     */
    internal fun formatTime(totalSeconds: Int): String {
        if (totalSeconds <= 0) return "Expirado"
        val h = totalSeconds / 3_600
        val m = (totalSeconds % 3_600) / 60
        if (h > 0) return "${h}h ${m}m"
        val s = totalSeconds % 60
        // The minutes are interpolated into the format string, and only the seconds go through
        // %02d.
        if (m > 0) return String.format("${m}m %02ds", s)
        return "${s}s"
    }

    /**
     * Non-left buttons go straight to the superclass. Cancel is checked before the party slot,
     * using the hover state from the most recent render.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        if (cancelHovered) {
            AuctionStyleKit.playClick()
            method_25419()
            return true
        }

        // Sends the index from the party snapshot taken when the screen opened, then closes the
        // screen, so a second click cannot send the payload again.
        if (hoveredPartySlot >= 0 && hoveredPartySlot in eligibleSlots) {
            AuctionStyleKit.playClick()
            ClientPlayNetworking.send(
                FulfillTradePayload(listing.listingId, hoveredPartySlot)
            )
            method_25419()
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 closes the screen; any other key is passed to the superclass.
        if (keyCode == 256) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
}
