/*
 * Shows a waiting screen while the player searches for a Wonder Trade partner, with their own
 * Pokémon on the left and a placeholder panel on the right. Each tick (method_25393) counts down a
 * 90-second search, and on timeout it closes the screen two seconds later. When the match notice
 * arrives through onMatchFound, it switches to WonderTradeAnimationScreen. The matchFound flag is
 * shared between onMatchFound and method_25419, so a CancelWonderTradePayload goes to the server
 * only when the screen closes before a match.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.mojang.authlib.GameProfile
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.CancelWonderTradePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1068
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7532
import org.joml.Quaternionf
import java.util.UUID

@Environment(EnvType.CLIENT)
class WonderTradeScreen(
    private val ownPokemonSummary: PokemonSummary
) : class_437(class_2561.method_43470("Wonder Trade")) {
    /**
     * Kept for the screen's lifetime so the Pokémon model's animation state carries over between
     * frames instead of restarting each draw.
     */
    private val state = FloatingState()
    private var partnerName: String? = null
    private var startTime: Long = 0
    private val searchDurationMillis = 90000

    private var statusText: class_2561 = class_2561.method_43470("Procurando um parceiro de troca...")
    private var matchFound = false
    private var closeScheduled = false

    override fun method_25426() {
        super.method_25426()
        // With that client field null, the screen closes at once, which sends a cancel because no
        // match has been found, and it skips setting startTime and adding the button.
        if (field_22787?.field_1687 == null) {
            method_25419()
            return
        }
        startTime = System.currentTimeMillis()
        val cx = field_22789 / 2
        val cy = field_22790 / 2

        this.method_37063(StyledButtonWidget(
            cx - 75, cy + 100, 150, 20,
            class_2561.method_43470("CANCELAR").method_27692(class_124.field_1067),
            { method_25419() },
            ButtonType.DESTRUCTIVE
        ))
    }

    fun onMatchFound(partnerName: String, partnerPokemon: PokemonSummary) {
        // Repeated match notices are ignored, so only the first one opens the animation screen.
        if (matchFound) return
        // Set before switching screens, so any later close of this screen no longer sends a cancel
        // for a trade that already matched.
        matchFound = true

        this.partnerName = partnerName
        this.statusText = class_2561.method_43470("Parceiro encontrado! Preparando a troca...").method_27692(class_124.field_1060)

        field_22787?.method_1507(WonderTradeAnimationScreen(
            ownPokemon = ownPokemonSummary,
            partnerPokemon = partnerPokemon,
            partnerName = partnerName
        ))
    }

    override fun method_25419() {
        if (!matchFound) {
            ClientPlayNetworking.send(CancelWonderTradePayload)
        }
        super.method_25419()
    }

    override fun method_25393() {
        super.method_25393()

        // Once onMatchFound has set a partner name, ticking stops overwriting statusText.
        if (partnerName == null) {
            val elapsed = System.currentTimeMillis() - startTime

            if (elapsed >= searchDurationMillis) {
                statusText = class_2561.method_43470("Ninguém foi encontrado. Cancelando...").method_27692(class_124.field_1061)

                // Close the screen once, two seconds after the search timed out
                if (!closeScheduled) {
                    closeScheduled = true
                    // A background thread does the waiting, and the close itself is handed back
                    // through field_22787's execute so it does not run on the sleeping thread.
                    Thread {
                        Thread.sleep(2000)
                        field_22787?.execute { method_25419() }
                    }.start()
                }
            } else {
                // At elapsed 30500 ms this gives (90000 − 30500) / 1000 = 59 seconds, and 30500 /
                // 500 % 4 = 1 dot. The dots cycle through 0 to 3, changing every half second.
                val remainingSeconds = (searchDurationMillis - elapsed) / 1000
                val dots = ".".repeat((elapsed / 500 % 4).toInt())
                statusText = class_2561.method_43470("Procurando um parceiro de troca ($remainingSeconds s)$dots")
            }
        }
    }

    // O dim de fundo vem no início do render, sob o painel; o render da base só desenha o botão por cima.
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.method_25296(0, 0, field_22789, field_22790, -1072623808, -804253680)
        val cx = field_22789 / 2
        val cy = field_22790 / 2

        context.method_27534(field_22793, class_2561.method_43470("Wonder Trade").method_27695(class_124.field_1067, class_124.field_1075), cx, cy - 120, 0xFFFFFF)
        context.method_27534(field_22793, statusText, cx, cy - 100, 0xFFFFFF)

        // Falls back to "Você" when no local player profile is available.
        val myName = field_22787?.field_1724?.method_7334()?.name ?: "Você"
        renderPlayerPanel(context, cx - 200, cy - 80, myName, ownPokemonSummary, delta)

        context.method_51448().method_22903()
        // The arrow is drawn at triple size, so its position is divided by 3 to land back near the
        // centre. With cx = 320, it is drawn at 106, which becomes 318 on screen, and the −5
        // offset becomes 15 pixels upward.
        context.method_51448().method_22905(3f, 3f, 3f)
        context.method_27534(field_22793, class_2561.method_43470("⇄").method_27695(class_124.field_1054, class_124.field_1067), cx / 3, cy / 3 - 5, 0xFFFFFF)
        context.method_51448().method_22909()

        renderSearchingPanel(context, cx + 50, cy - 80)

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun renderPlayerPanel(context: class_332, x: Int, y: Int, name: String, summary: PokemonSummary, delta: Float) {
        RenderHelper.drawPanel(context, x, y, 150, 160)

        val entry = field_22787?.method_1562()?.method_2874(name)
        // Uses the skin from the player list entry when one exists. Otherwise it builds a profile
        // with the offline-mode UUID, derived from "OfflinePlayer:" plus the name, and takes that
        // profile's default skin.
        val skinId = entry?.method_52810()?.comp_1626() ?: class_1068.method_52854(GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8)), name)).comp_1626()
        class_7532.method_44443(context, skinId, x + 59, y + 10, 32)

        context.method_27534(field_22793, class_2561.method_43470(name), x + 75, y + 50, 0xFFFFFF)

        val formattedSpecies = summary.species.replaceFirstChar { it.uppercase() }
        val colorCode = if (summary.shiny) class_124.field_1065 else class_124.field_1068
        context.method_27534(field_22793, class_2561.method_43470(formattedSpecies).method_27692(colorCode), x + 75, y + 65, 0xFFFFFF)

        val pokemon = summary.toPokemon()
        // The shared state is given the current summary's aspects before every draw.
        state.currentAspects = pokemon.aspects
        // Fits the larger hitbox side into 50 units. For example, a 0.6 by 1.8 hitbox gives 50 /
        // 1.8 ≈ 27.8.
        val scale = 50f / maxOf(pokemon.species.hitbox.comp_2185(), pokemon.species.hitbox.comp_2186())

        context.method_51448().method_22903()
        context.method_51448().method_22904(x + 75.0, y + 45.0, 100.0)
        drawProfilePokemon(
            pokemon.species.resourceIdentifier,
            context.method_51448(),
            Quaternionf(),
            PoseType.PROFILE,
            state,
            delta,
            scale,
            true,
            true
        )
        context.method_51448().method_22909()
    }

    /**
     * Matches the 150×160 size of the player panel. Starting at cx + 50, it mirrors the left panel
     * at cx − 200, leaving a gap of 100 around the arrow.
     */
    private fun renderSearchingPanel(context: class_332, x: Int, y: Int) {
        RenderHelper.drawPanel(context, x, y, 150, 160)
        context.method_27534(field_22793, class_2561.method_43470("?").method_27692(class_124.field_1067), x + 75, y + 50, 0xFFFFFF)
        context.method_27534(field_22793, class_2561.method_43470("Procurando..."), x + 75, y + 70, 0xFFFFFF)
    }

    override fun method_25421(): Boolean = false
}
