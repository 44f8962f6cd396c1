/*
 * Shows the client's party as a row of six slots over a dimmed panel and, on a click, sends a
 * Wonder Trade request for the clicked slot. The party is copied once when the screen initialises.
 * Drawing and click handling both read that copy and recompute the same panel origin from the
 * window size, so the drawn slots and the hit areas line up. An untradeable Pokémon gets a chat
 * message instead of a request.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.payloads.WonderTradePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.joml.Quaternionf

@Environment(EnvType.CLIENT)
class WonderTradePartyScreen : class_437(class_2561.method_43470("Wonder Trade - Selecionar")) {

    /**
     * One floating state is shared by every slot, so each slot sets its aspects on it right before
     * drawing its model.
     */
    private val state = FloatingState()
    /**
     * Stays empty until init fills it, and later party changes are not picked up while the screen
     * stays open.
     */
    private var party: List<Pokemon> = emptyList()

    override fun method_25426() {
        super.method_25426()
        party = CobblemonClient.storage.party.toList()
        
        // The cancel button is placed from the screen centre: the 180-high panel spans centre-90
        // to centre+90, so y+45 lands inside its lower half.
        val x = (field_22789) / 2
        val y = (field_22790) / 2

        method_37063(StyledButtonWidget(x - 75, y + 45, 150, 20,
            class_2561.method_43470("CANCELAR").method_27692(class_124.field_1067),
            { method_25419() }, ButtonType.DESTRUCTIVE))
    }

    // O dim de fundo vem no início do render, sob o painel; o render da base só desenha o botão por cima.
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // A full-screen vertical gradient serves as the dim behind the panel.
        context.method_25296(0, 0, field_22789, field_22790, 0xC0110F40.toInt(), 0xD0101010.toInt())
        val x = (field_22789 - 340) / 2
        val y = (field_22790 - 180) / 2

        RenderHelper.drawPanel(context, x, y, 340, 180)
        context.method_27534(field_22793, class_2561.method_43470("WONDER TRADE").method_27692(class_124.field_1067), field_22789 / 2, y + 15, 0xFFFFFF)
        context.method_27534(field_22793, class_2561.method_43470("Selecione um Pokémon para a Wonder Trade").method_27692(class_124.field_1054), field_22789 / 2, y + 28, 0xFFFFFF)

        // Party grid
        renderPartyGrid(context, x, y, mouseX, mouseY, delta)

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun renderPartyGrid(context: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int, delta: Float) {
        for (i in 0 until 6) {
            val p = party.getOrNull(i)
            // Slots step 55 pixels for 50-wide boxes, so slot 5 starts at x+285 and ends at x+335,
            // inside the 340-wide panel.
            val slotX = x + 10 + (i % 6) * 55
            val slotY = y + 50
            val isHovered = mouseX in slotX..(slotX + 50) && mouseY in slotY..(slotY + 50) && p != null
            // An empty slot counts as not tradeable.
            val isTradeable = p?.tradeable ?: false

            RenderHelper.drawListEntry(context, slotX, slotY, 50, 50, false, isHovered)

            p?.let {
                state.currentAspects = it.aspects
                // Renderiza o modelo na frente da caixinha do Pokémon
                context.method_51448().method_22903()
                context.method_51448().method_22904((slotX + 25).toDouble(), (slotY + 1).toDouble(), 100.0)
                drawProfilePokemon(it.species.resourceIdentifier, context.method_51448(), Quaternionf(), PoseType.PROFILE, state, delta, 25f, true, true)
                context.method_51448().method_22909()
                // A translucent red cover marks a Pokémon that can't be traded.
                if (!isTradeable) context.method_25294(slotX, slotY, slotX + 50, slotY + 50, 0x80FF0000.toInt())
            } ?: context.method_27534(field_22793, class_2561.method_43470("---"), slotX + 25, slotY + 20, 0xFFAAAAAA.toInt())
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The cancel button gets the click first, so a hit on it never reaches the slots.
        if (super.method_25402(mouseX, mouseY, button)) return true
        
        val x = (field_22789 - 340) / 2
        val y = (field_22790 - 180) / 2

        for (i in 0 until 6) {
            // Empty slots are skipped, so a click on one falls through to false.
            val p = party.getOrNull(i) ?: continue
            val slotX = x + 10 + (i % 6) * 55
            val slotY = y + 50
            if (mouseX >= slotX && mouseX < slotX + 50 && mouseY >= slotY && mouseY < slotY + 50) {
                // The payload carries only the party index i, not the Pokémon itself.
                if (p.tradeable) ClientPlayNetworking.send(WonderTradePayload(i))
                else field_22787?.field_1724?.method_43496(class_2561.method_43470("Este Pokémon não pode ser trocado.").method_27692(class_124.field_1061))
                // The click is consumed whether the request was sent or refused.
                return true
            }
        }
        return false
    }
}
