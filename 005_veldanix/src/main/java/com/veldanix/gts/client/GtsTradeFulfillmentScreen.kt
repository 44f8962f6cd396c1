/*
 * Lets the player choose a party Pokémon that satisfies the listing's requested spec, then sends a
 * FulfillTradePayload carrying the listing id and that party index. method_25426 snapshots the
 * party and fills eligibleSlots through doesPokemonMatchSpecClient. method_25394 and method_25402
 * both read that state and recompute the same panel and slot geometry from field_22789 and
 * field_22790. Their constants must therefore change together, or clicks will stop lining up with
 * the drawn slots.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.FulfillTradePayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

import org.joml.Quaternionf

@Environment(EnvType.CLIENT)
class GtsTradeFulfillmentScreen(private val listing: PokemonSummary) : class_437(class_2561.method_43470("Confirmar Troca")) {

    /**
     * One FloatingState is shared by every slot's model; renderPartyGrid resets its aspects before
     * each draw.
     */
    private val state = FloatingState()
    private var party: List<Pokemon?> = emptyList()
    /**
     * Holds indices into party, not Pokémon, so the index sent in the payload matches the slot
     * that was drawn.
     */
    private val eligibleSlots = mutableSetOf<Int>()

    override fun method_25426() {
        super.method_25426()
        party = CobblemonClient.storage.party.toList()
        party.forEachIndexed { index, pokemon ->
            val spec = listing.requestedPokemonSpec
            if (pokemon != null && spec != null) {
                if (doesPokemonMatchSpecClient(pokemon, spec)) {
                    eligibleSlots.add(index)
                }
            }
        }
        val buttonX = (this.field_22789 - 200) / 2
        val buttonY = this.field_22790 / 2 + 60
        val backButton = StyledButtonWidget(
            buttonX,
            buttonY,
            200,
            20,
            class_2561.method_43470("CANCELAR").method_27692(class_124.field_1067),
            { this.method_25419() },
            ButtonType.DESTRUCTIVE
        )
        method_37063(backButton)
    }

    private fun doesPokemonMatchSpecClient(pokemon: Pokemon, spec: PokemonSpec): Boolean {
        // The party species name has its spaces removed and is lowercased, then compared exactly,
        // so spec.species must already be in that form; for example "Mr. Mime" becomes "mr.mime".
        if (pokemon.species.name.replace(" ", "").lowercase() != spec.species) return false
        // Each null spec field skips its check, so only the species is always required.
        spec.minLevel?.let { if (pokemon.level < it) return false }
        spec.shiny?.let { if (pokemon.shiny != it) return false }
        // The nature is compared by method_12832 of its name, ignoring case.
        spec.nature?.let { if (!pokemon.nature.name.method_12832().equals(it, ignoreCase = true)) return false }
        spec.ability?.let { if (!pokemon.ability.template.name.equals(it, ignoreCase = true)) return false }
        return true
    }

    // O dim de fundo vem no início do render, sob o painel; o render da base só desenha o botão por cima.
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Fills the whole screen between the two colours before the panel, standing in for the
        // empty method_25420.
        context.method_25296(0, 0, this.field_22789, this.field_22790, -1072623808, -804253680)
        val panelWidth = 340
        val panelHeight = 160
        // With field_22789 = 480, panelX = (480 − 340) / 2 = 70.
        val panelX = (this.field_22789 - panelWidth) / 2
        val panelY = (this.field_22790 - panelHeight) / 2
        RenderHelper.drawPanel(context, panelX, panelY, panelWidth, panelHeight)
        val title = class_2561.method_43470("Escolha um Pokémon para a troca").method_27692(class_124.field_1067)
        context.method_27534(this.field_22793, title, this.field_22789 / 2, panelY + 15, 0xFFFFFF)
        renderPartyGrid(context, panelX, panelY, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun renderPartyGrid(context: class_332, panelX: Int, panelY: Int, mouseX: Int, mouseY: Int, delta: Float) {
        for (i in 0 until 6) {
            val p = party.getOrNull(i)
            // Slots are 50 wide at a 55 step, so slot 2 starts at 70 + 10 + 110 = 190 and slot 5
            // ends at offset 335 inside the 340-wide panel.
            val slotX = panelX + 10 + (i % 6) * 55
            val slotY = panelY + 40
            // The highlight appears only when the slot is both hovered and eligible.
            val isHovered = p != null && mouseX in slotX..(slotX + 50) && mouseY in slotY..(slotY + 50)
            val isEligible = i in eligibleSlots
            RenderHelper.drawListEntry(context, slotX, slotY, 50, 50, false, isHovered && isEligible)
            if (p != null) {
                state.currentAspects = p.aspects
                // Push and pop keep this slot's translation from shifting the next slot; z = 100
                // raises the model above the slot background.
                context.method_51448().method_22903()
                context.method_51448().method_22904((slotX + 25).toDouble(), (slotY + 1).toDouble(), 100.0)
                drawProfilePokemon(p.species.resourceIdentifier, context.method_51448(), Quaternionf(), PoseType.PROFILE, state, delta, 25f, true, true)
                context.method_51448().method_22909()
                if (!isEligible) {
                    // Darkens slots whose Pokémon failed the spec.
                    context.method_25294(slotX, slotY, slotX + 50, slotY + 50, 0x99000000.toInt())
                }
            } else {
                context.method_27534(this.field_22793, class_2561.method_43470("---"), slotX + 25, slotY + 20, 0xFFAAAAAA.toInt())
            }
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The cancel button handles its clicks first, so a click on it is never read as a slot.
        if (super.method_25402(mouseX, mouseY, button)) return true
        val panelWidth = 340
        val panelHeight = 160
        val panelX = (this.field_22789 - panelWidth) / 2
        val panelY = (this.field_22790 - panelHeight) / 2
        for (i in 0 until 6) {
            val p = party.getOrNull(i)
            if (p != null && i in eligibleSlots) {
                val slotX = panelX + 10 + (i % 6) * 55
                val slotY = panelY + 40
                // These bounds are half-open, so a point 50 pixels from the slot's edge misses it.
                if (mouseX >= slotX && mouseX < slotX + 50 && mouseY >= slotY && mouseY < slotY + 50) {
                    ClientPlayNetworking.send(FulfillTradePayload(listing.listingId, i))
                    // The screen closes right after sending, without waiting for any reply.
                    this.method_25419()
                    return true
                }
            }
        }
        return false
    }
}
