package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.payloads.ListAuctionPayload
import com.veldanix.gts.common.payloads.ListPokemonPayload
import com.veldanix.gts.common.payloads.TradePokemonPayload
import com.veldanix.gts.common.util.CurrencyFormatter
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW
import java.util.HashMap

/**
 * Painel do "Criar Anúncio": o vendedor escolhe um Pokémon da party e configura uma venda,
 * um leilão ou uma troca. A validação no client serve para habilitar o botão e dar feedback
 * (preço ≥ 100 / espécie válida).
 */
@Environment(EnvType.CLIENT)
class GtsCreateListingPanel(
    private val x: Int, private val y: Int, private val w: Int, private val h: Int,
    private val onBack: () -> Unit
) {
    private val mc: class_310 get() = class_310.method_1551()
    private val tr get() = mc.field_1772
    private val state = FloatingState()
    // Vários Pokémon da party são desenhados no mesmo frame, então cada slot usa o SEU próprio
    // FloatingState.
    private val partyStates = HashMap<Int, FloatingState>().also { map -> for (i in 0 until 6) map[i] = FloatingState() }

    // Lê a party direto do storage client do Cobblemon.
    private fun party(): List<Pokemon> = CobblemonClient.storage.party.toList()
    private var selectedPartySlot = -1
    // Pokémon escolhido pelo vendedor para exibir na prévia.
    private var selectedDisplayPokemon: Pokemon? = null

    // Configuração do anúncio. Os três tipos são abas mutuamente exclusivas: Venda (com um
    // preço), Leilão (preço mínimo de lance + duração) ou Troca (espécie pedida + nível mín + shiny).
    private var priceText = ""
    private var priceFieldActive = false
    private var selectedDurationIndex = 7         // padrão: 3 dias (último item)
    private var selectedTypeIndex = 0             // 0=Venda, 1=Leilão, 2=Troca
    private var durationDropdownOpen = false
    private var typeDropdownOpen = false

    // Campos do anúncio de TROCA: espécie pedida, nível mínimo e exigência de shiny.
    private var wantedSpeciesText = ""     // campo de texto, validado contra a espécie canônica
    private var wantedSpeciesActive = false
    private var wantedLevelText = "1"      // padrão: sem exigência de nível (1)
    private var wantedLevelActive = false
    private var wantedRequireShiny = false       // padrão: qualquer variante (incl. shiny) serve

    private val previewX get() = x + 8
    private val previewY get() = y + 24

    // Layout de 2 colunas:
    // [ prévia do Pokémon ] [ campos+botão agrupados ]
    private val cfgX get() = previewX + PREVIEW_W + 10        // coluna da direita
    private val cfgW get() = (x + w - 8) - cfgX
    private val inputX get() = cfgX + LABEL_W                  // campos alinhados verticalmente
    private val inputW get() = cfgW - LABEL_W

    private val row0Y get() = previewY + 2      // Preço / QUER
    private val row1Y get() = row0Y + ROW_STEP  // Duração / Troca: nível + shiny
    private val row2Y get() = row1Y + ROW_STEP  // Tipo
    private val sepY get() = row2Y + ROW_STEP + 2   // divisória + resumo, logo abaixo do Tipo
    private val confirmY get() = sepY + 20           // botão de anunciar

    private val levelInputW = 44    // campo "LV MÍN" dentro da linha de troca

    private val durDropW = 92
    private val typeDropW = 150

    /** Grade da party: [startX, startY, slotSize, gap], centrada e ocupando a largura do painel. */
    private fun partyGeom(): IntArray {
        val gridY = previewY + PREVIEW_H + 20     // mais afastada da prévia
        val cols = 6
        val gap = 6
        val gridH = (y + h) - gridY - 8
        val slotSize = minOf((w - 32 - (cols - 1) * gap) / cols, gridH).coerceAtLeast(28)
        val totalGridW = cols * slotSize + (cols - 1) * gap
        val gridStartX = x + (w - totalGridW) / 2
        return intArrayOf(gridStartX, gridY, slotSize, gap)
    }

    fun render(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Fundo + header (Voltar)
        GtsUi.drawCardPalco(ctx, x, y, w, h, glow = GtsUi.ESMERALDA)
        GtsUi.drawTexto(ctx, tr, "CRIAR ANÚNCIO", x + 10, y + 9, GtsUi.ESMERALDA)
        val backText = "VOLTAR"
        val backW = GtsUi.larguraTexto(tr, backText) + 8
        val backHov = mouseX in (x + w - backW - 8) until (x + w) && mouseY in y until (y + 20)
        GtsUi.drawTexto(ctx, tr, backText, x + w - backW - 4, y + 9, if (backHov) GtsUi.ELETRICO_CLARO else GtsUi.TEXT_MUTED)

        // ====== Coluna esquerda: prévia do Pokémon ======
        val isTrade = selectedTypeIndex == 2
        GtsUi.drawCard(ctx, previewX, previewY, PREVIEW_W, PREVIEW_H,
            borderColor = if (selectedDisplayPokemon != null) GtsUi.ELETRICO else null)
        selectedDisplayPokemon?.let { pokemon ->
            state.currentAspects = pokemon.aspects
            try {
                ctx.method_51448().method_22903()
                ctx.method_51448().method_22904((previewX + PREVIEW_W / 2).toDouble(), (previewY + 6).toDouble(), 100.0)
                drawProfile(pokemon.species.resourceIdentifier, ctx.method_51448(), state, 0f, 41f.coerceAtLeast(20f))
                ctx.method_51448().method_22909()
            } catch (e: Exception) { /* render do modelo é opcional */ }
            val specName = pokemon.species.name.replaceFirstChar { it.uppercase() }
            GtsUi.drawTextoCentrado(ctx, tr, GtsUi.truncateKit(tr, specName, PREVIEW_W - 10), previewX + PREVIEW_W / 2, previewY + PREVIEW_H - 14, GtsUi.ELETRICO_CLARO)
        } ?: run {
            GtsUi.drawTextoCentrado(ctx, tr, "Selecione um", previewX + PREVIEW_W / 2, previewY + PREVIEW_H / 2 - 10, GtsUi.TEXT_MUTED)
            GtsUi.drawTextoCentrado(ctx, tr, "Pokémon abaixo", previewX + PREVIEW_W / 2, previewY + PREVIEW_H / 2 + 2, GtsUi.TEXT_MUTED)
        }

        // ====== Coluna direita: configuração — empilhada em linhas de altura fixa ======
        // Linhas de preço/duração só fazem sentido para anúncio de preço; troca as substitui pelos
        // campos de espécie pedida. Os dropdowns abrem SOBRE as linhas seguintes.
        if (!isTrade) {
            GtsUi.drawTexto(ctx, tr, "PREÇO:", cfgX, row0Y + 5, GtsUi.TEXT_DIM)
            GtsUi.drawCard(ctx, inputX, row0Y, inputW, 16, priceFieldActive)
            val priceDisplay = if (priceText.isEmpty() && !priceFieldActive) "ex: 50k..." else priceText
            GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, priceDisplay, inputW - 14), inputX + 6, row0Y + 5,
                color = if (priceText.isEmpty() && !priceFieldActive) GtsUi.TEXT_MUTED else GtsUi.TEXT_PRIMARY)
            if (priceFieldActive && (System.currentTimeMillis() % 1000) < 500) {
                val cx = inputX + 8 + GtsUi.larguraTexto(tr, priceText)
                ctx.method_25294(cx.coerceAtMost(inputX + inputW - 6), row0Y + 3, (cx + 2).coerceAtMost(inputX + inputW - 4), row0Y + 13, GtsUi.TEXT_PRIMARY)
            }
            // Linha de duração só faz sentido para leilão.
            if (selectedTypeIndex == 1) {
                GtsUi.drawTexto(ctx, tr, "DURAÇÃO:", cfgX, row1Y + 5, GtsUi.TEXT_DIM)
                GtsUi.drawDropdownButton(ctx, tr, inputX, row1Y, durDropW, DURATION_LABELS[selectedDurationIndex], mouseX, mouseY, durationDropdownOpen, GtsUi.INDIGO_CLARO)
            }
        } else {
            // ===== Troca: QUER (espécie pedida) [+ LV MÍN + SHINY] =====
            GtsUi.drawTexto(ctx, tr, "QUER:", cfgX, row0Y + 5, GtsUi.TEXT_DIM)
            val speciesResolved = wantedSpeciesText.isNotEmpty() && resolveWantedSpecies() != null
            GtsUi.drawCard(ctx, inputX, row0Y, inputW, 16, wantedSpeciesActive,
                borderColor = when {
                    wantedSpeciesText.isEmpty() -> null
                    speciesResolved -> GtsUi.ESMERALDA
                    else -> GtsUi.VERMELHO
                })
            val speciesDisplay = if (wantedSpeciesText.isEmpty() && !wantedSpeciesActive) "ex: gengar..." else wantedSpeciesText
            GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, speciesDisplay, inputW - 14), inputX + 6, row0Y + 5,
                color = when {
                    wantedSpeciesText.isEmpty() && !wantedSpeciesActive -> GtsUi.TEXT_MUTED
                    speciesResolved -> GtsUi.ESMERALDA
                    wantedSpeciesText.isNotEmpty() -> GtsUi.VERMELHO
                    else -> GtsUi.TEXT_PRIMARY
                })
            if (wantedSpeciesActive && (System.currentTimeMillis() % 1000) < 500) {
                val cx = inputX + 8 + GtsUi.larguraTexto(tr, wantedSpeciesText)
                ctx.method_25294(cx.coerceAtMost(inputX + inputW - 6), row0Y + 3, (cx + 2).coerceAtMost(inputX + inputW - 4), row0Y + 13, GtsUi.TEXT_PRIMARY)
            }

            // Linha de nível mínimo + toggle de shiny.
            GtsUi.drawTexto(ctx, tr, "LV MÍN:", cfgX, row1Y + 5, GtsUi.TEXT_DIM)
            GtsUi.drawCard(ctx, inputX, row1Y, levelInputW, 16, wantedLevelActive)
            GtsUi.drawTexto(ctx, tr, wantedLevelText, inputX + 6, row1Y + 5, GtsUi.TEXT_PRIMARY)
            // Shiny como "checkbox" de verdade — uma caixinha dourada que se marca (*) ao ser
            // ligada, alinhada verticalmente com o campo de nível e o rótulo.
            val shinyBoxX = inputX + levelInputW + 10
            GtsUi.drawCard(ctx, shinyBoxX, row1Y, 16, 16,
                borderColor = if (wantedRequireShiny) GtsUi.DOURADO else null)
            if (wantedRequireShiny) GtsUi.drawTextoCentrado(ctx, tr, "*", shinyBoxX + 8, row1Y + 5, GtsUi.DOURADO)
            GtsUi.drawTexto(ctx, tr, "SHINY", shinyBoxX + 22, row1Y + 5,
                if (wantedRequireShiny) GtsUi.DOURADO else GtsUi.TEXT_MUTED)
        }

        // Linha do tipo — sempre presente, em todas as abas.
        GtsUi.drawTexto(ctx, tr, "TIPO:", cfgX, row2Y + 5, GtsUi.TEXT_DIM)
        val typeLabel = TYPE_OPTIONS[selectedTypeIndex]
        val typeColor = when (selectedTypeIndex) { 0 -> GtsUi.ESMERALDA; 1 -> GtsUi.ELETRICO; else -> GtsUi.INDIGO_CLARO }
        GtsUi.drawDropdownButton(ctx, tr, inputX, row2Y, typeDropW, typeLabel, mouseX, mouseY, typeDropdownOpen, typeColor)

        // ===== Faixa inferior: linha divisória + resumo acima do botão =====
        ctx.method_25294(cfgX, sepY + 8, cfgX + cfgW, sepY + 9, GtsUi.DIVISOR)
        val priceValue = parsePrice(priceText)
        if (!isTrade) {
            val summary = when {
                priceValue > 0 -> "VOCÊ RECEBE: ${CurrencyFormatter.format(priceValue.toLong())} $"
                else -> "PREÇO MÍNIMO: 100 $"
            }
            GtsUi.drawTexto(ctx, tr, summary, cfgX, sepY + 14,
                color = if (priceValue > 0) GtsUi.ESMERALDA else GtsUi.TEXT_MUTED)
        } else {
            val wantedKey = resolveWantedSpecies()
            val summary = when {
                wantedKey != null -> {
                    val levelReq = parseLevel(wantedLevelText)
                    "TROCA: ${wantedKey.replaceFirstChar { it.uppercase() }}${if (levelReq > 1) " LV$levelReq+" else ""}${if (wantedRequireShiny) " SHINY" else ""}"
                }
                else -> "TROCA: defina a espécie pedida"
            }
            GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, summary, cfgW), cfgX, sepY + 14,
                color = if (wantedKey != null) GtsUi.INDIGO_CLARO else GtsUi.TEXT_MUTED)
        }
        val canConfirm = canConfirm()
        val confirmLabel = when {
            canConfirm && isTrade -> "Anunciar Troca"
            canConfirm -> "Anunciar"
            selectedDisplayPokemon == null -> "Selecione um Pokémon"
            isTrade -> "Espécie inválida"
            else -> "Preço mínimo: 100"
        }
        GtsUi.drawActionButton(ctx, tr, cfgX, confirmY, cfgW, 20, confirmLabel,
            mouseX = if (canConfirm) mouseX else -1, mouseY = if (canConfirm) mouseY else -1,
            baseColor = if (canConfirm) GtsUi.ESMERALDA else GtsUi.TEXT_MUTED)

        // ====== Grade da party ======
        val g = partyGeom()
        GtsUi.drawTextoCentrado(ctx, tr, "SUA EQUIPE", x + w / 2, g[1] - 12, GtsUi.TEXT_DIM)
        val pty = party()    // lê uma vez por frame (não a cada slot)
        for (i in 0 until 6) {
            val sx = g[0] + i * (g[2] + g[3])
            val sy = g[1]
            val poke = pty.getOrNull(i)
            val selected = selectedPartySlot == i
            // quando um dropdown está aberto ele cobre a grade — não destaca slots por trás
            val hovered = !durationDropdownOpen && !typeDropdownOpen &&
                mouseX in sx until (sx + g[2]) && mouseY in sy until (sy + g[2])
            GtsUi.drawCard(ctx, sx, sy, g[2], g[2], elevated = hovered || selected,
                borderColor = if (selected) GtsUi.ESMERALDA else null)
            if (poke != null) {
                val pokeState = partyStates[i] ?: state   // instância própria só deste slot neste frame
                pokeState.currentAspects = poke.aspects
                try {
                    ctx.method_51448().method_22903()
                    ctx.method_51448().method_22904((sx + g[2] / 2).toDouble(), (sy + 4).toDouble(), 100.0)
                    drawProfile(poke.species.resourceIdentifier, ctx.method_51448(), pokeState, 0f, (g[2] * 0.5f).coerceAtLeast(12f))
                    ctx.method_51448().method_22909()
                } catch (e: Exception) { /* render do modelo é opcional */ }
                // Pokémon que não pode ser trocado fica esmaecido e não é selecionável.
                if (!poke.tradeable) {
                    ctx.method_25294(sx + 2, sy + 2, sx + g[2] - 2, sy + g[2] - 2, GtsUi.c(220, 60, 60, 60))
                }
            }
        }

        // ====== Dropdowns por ÚLTIMO no z-order → a lista abre sobre as seções de baixo ======
        if (durationDropdownOpen) {
            drawDropdownList(ctx, inputX, row1Y + 17, durDropW, DURATION_LABELS, selectedDurationIndex, mouseX, mouseY)
        }
        if (typeDropdownOpen) {
            drawDropdownList(ctx, inputX, row2Y + 17, typeDropW, TYPE_OPTIONS, selectedTypeIndex, mouseX, mouseY)
        }
    }

    private fun drawDropdownList(
        ctx: class_332, ddX: Int, ddY: Int, ddW: Int,
        labels: Array<String>, selected: Int, mouseX: Int, mouseY: Int
    ) {
        // Empurra para um layer alto (z=400) para a lista ficar por cima do resto do painel.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 400f)
        val h = labels.size * 15 + 8
        GtsUi.drawCardPalco(ctx, ddX, ddY, ddW.coerceAtLeast(110), h, glow = GtsUi.ELETRICO)
        labels.forEachIndexed { i, label ->
            val iy = ddY + 6 + i * 15
            val hov = mouseX in ddX until (ddX + ddW.coerceAtLeast(110)) && mouseY in iy until (iy + 15)
            if (hov) ctx.method_25294(ddX + 4, iy, ddX + ddW.coerceAtLeast(110) - 4, iy + 14, GtsUi.c(34, 40, 68))
            GtsUi.drawTexto(ctx, tr, label, ddX + 8, iy + 3,
                color = if (i == selected) GtsUi.ELETRICO_CLARO else if (hov) GtsUi.TEXT_PRIMARY else GtsUi.TEXT_SECONDARY)
        }
        ctx.method_51448().method_22909()
    }

    private fun canConfirm(): Boolean {
        val isTrade = selectedTypeIndex == TYPE_INDEX_TRADE
        return selectedDisplayPokemon != null && when {
            isTrade -> resolveWantedSpecies() != null          // troca: precisa de uma espécie válida
            else -> parsePrice(priceText) >= 100               // venda/leilão: preço mínimo
        }
    }

    fun mouseClicked(mouseX: Int, mouseY: Int, button: Int): Boolean {
        if (button != 0) return false
        val isTrade = selectedTypeIndex == TYPE_INDEX_TRADE

        // Dropdowns abertos interceptam os cliques (a lista sobrepõe as seções de baixo).
        if (durationDropdownOpen) {
            for (i in DURATION_LABELS.indices) {
                val iy = row1Y + 17 + 6 + i * 15
                if (mouseX in inputX until (inputX + durDropW.coerceAtLeast(110)) && mouseY in iy until (iy + 15)) {
                    selectedDurationIndex = i; GtsUi.playClick()
                }
            }
            durationDropdownOpen = false; return true
        }
        if (typeDropdownOpen) {
            for (i in TYPE_OPTIONS.indices) {
                val iy = row2Y + 17 + 6 + i * 15
                if (mouseX in inputX until (inputX + typeDropW.coerceAtLeast(110)) && mouseY in iy until (iy + 15)) {
                    if (selectedTypeIndex != i) {
                        // trocar de aba zera o foco dos campos, para não digitar num campo da
                        // outra aba.
                        priceFieldActive = false; wantedSpeciesActive = false; wantedLevelActive = false
                    }
                    selectedTypeIndex = i; GtsUi.playClick()
                }
            }
            typeDropdownOpen = false; return true
        }

        // Voltar
        val backW = GtsUi.larguraTexto(tr, "VOLTAR") + 8
        if (mouseX in (x + w - backW - 8) until (x + w) && mouseY in y until (y + 20)) {
            GtsUi.playClick(); onBack(); return true
        }

        // Campos de cada aba
        if (!isTrade) {
            if (mouseX in inputX until (inputX + inputW) && mouseY in row0Y until (row0Y + 16)) {
                priceFieldActive = true; GtsUi.playClick(); return true
            }
            priceFieldActive = false
            if (selectedTypeIndex == 1 && mouseX in inputX until (inputX + durDropW) && mouseY in row1Y until (row1Y + 16)) {
                durationDropdownOpen = !durationDropdownOpen; typeDropdownOpen = false; GtsUi.playClick(); return true
            }
        } else {
            if (mouseX in inputX until (inputX + inputW) && mouseY in row0Y until (row0Y + 16)) {
                wantedSpeciesActive = true; wantedLevelActive = false; GtsUi.playClick(); return true
            }
            // Nível mínimo e o toggle de shiny, da linha de baixo (lado a lado).
            if (mouseX in inputX until (inputX + levelInputW) && mouseY in row1Y until (row1Y + 16)) {
                wantedLevelActive = true; wantedSpeciesActive = false; GtsUi.playClick(); return true
            }
            val shinyBoxX = inputX + levelInputW + 10
            if (mouseX in shinyBoxX until (shinyBoxX + 16) && mouseY in row1Y until (row1Y + 16)) {
                wantedRequireShiny = !wantedRequireShiny; GtsUi.playClick(); return true
            }
            wantedSpeciesActive = false; wantedLevelActive = false
        }
        if (mouseX in inputX until (inputX + typeDropW) && mouseY in row2Y until (row2Y + 16)) {
            typeDropdownOpen = !typeDropdownOpen; durationDropdownOpen = false; GtsUi.playClick(); return true
        }

        // Botão Anunciar
        if (canConfirm() && mouseX in cfgX until (cfgX + cfgW) && mouseY in confirmY until (confirmY + 20)) {
            GtsUi.playClick(); submit(); return true
        }

        // Grade da party
        val g = partyGeom()
        if (mouseY in g[1] until (g[1] + g[2])) {
            for (i in 0 until 6) {
                val sx = g[0] + i * (g[2] + g[3])
                if (mouseX in sx until (sx + g[2])) {
                    val poke = party().getOrNull(i) ?: return true
                    if (!poke.tradeable) {
                        mc.field_1724?.method_43496(
                            class_2561.method_43470("Este Pokémon não pode ser trocado.").method_27692(class_124.field_1061))
                        return true
                    }
                    selectedPartySlot = i
                    selectedDisplayPokemon = poke
                    GtsUi.playClick(); return true
                }
            }
        }
        return false
    }

    fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (durationDropdownOpen || typeDropdownOpen) {
                durationDropdownOpen = false; typeDropdownOpen = false; return true
            }
            onBack(); return true
        }
        if (priceFieldActive) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (priceText.isNotEmpty()) priceText = priceText.dropLast(1); return true
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                priceFieldActive = false; return true
            }
        }
        if (wantedSpeciesActive) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (wantedSpeciesText.isNotEmpty()) wantedSpeciesText = wantedSpeciesText.dropLast(1); return true
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                wantedSpeciesActive = false; return true
            }
        }
        if (wantedLevelActive) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (wantedLevelText.isNotEmpty()) wantedLevelText = wantedLevelText.dropLast(1); return true
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                wantedLevelActive = false; return true
            }
        }
        return false
    }

    fun charTyped(chr: Char, modifiers: Int): Boolean {
        if (priceFieldActive && (chr.isDigit() || chr == '.' || chr in "kKmMbB")) {
            if (priceText.length < 20) priceText += chr; return true
        }
        if (wantedSpeciesActive && (chr.isLetter() || chr == '-' || chr == '.' || chr == '\'')) {
            if (wantedSpeciesText.length < 24) wantedSpeciesText += chr.lowercaseChar(); return true
        }
        if (wantedLevelActive && chr.isDigit()) {
            if (wantedLevelText.length < 3) wantedLevelText += chr; return true
        }
        return false
    }

    private fun submit() {
        if (selectedPartySlot < 0) return
        when (selectedTypeIndex) {
            0 -> {
                val price = parsePrice(priceText)
                if (price < 100) return
                ClientPlayNetworking.send(ListPokemonPayload(selectedPartySlot, price.toLong()))
            }
            1 -> {
                val price = parsePrice(priceText)
                if (price < 100) return
                ClientPlayNetworking.send(ListAuctionPayload(selectedPartySlot, price.toLong(), DURATION_SECONDS[selectedDurationIndex]))
            }
            2 -> {
                val spec = buildTradeSpec() ?: return
                ClientPlayNetworking.send(TradePokemonPayload(selectedPartySlot, spec))
            }
        }
        // Limpa e volta.
        priceText = ""
        priceFieldActive = false
        wantedSpeciesText = ""; wantedSpeciesActive = false
        wantedLevelText = "1"; wantedLevelActive = false
        wantedRequireShiny = false
        selectedPartySlot = -1
        selectedDisplayPokemon = null
        onBack()
    }

    /**
     * Normaliza e valida o nome digitado contra a espécie canônica do jogo. Devolve a chave
     * canônica ou null se não for um Pokémon real — o botão de troca só habilita com uma.
     */
    private fun resolveWantedSpecies(): String? {
        val normalized = wantedSpeciesText.trim().lowercase().replace(" ", "")
        if (normalized.isEmpty()) return null
        return try {
            PokemonSpecies.getByName(normalized)?.name?.lowercase()?.replace(" ", "")
        } catch (e: Exception) { null }
    }

    private fun parseLevel(text: String): Int =
        text.trim().toIntOrNull()?.coerceIn(1, 100) ?: 1

    private fun buildTradeSpec(): PokemonSpec? {
        val species = resolveWantedSpecies() ?: return null
        val level = parseLevel(wantedLevelText)
        return PokemonSpec(
            species,
            // 1 = sem exigência de nível → nulo.
            if (level > 1) level else null,
            if (wantedRequireShiny) true else null,
            null,
            null,
            emptyMap()
        )
    }

    companion object {
        private const val PREVIEW_W = 116      // largura da prévia (esquerda)
        private const val PREVIEW_H = 108      // altura da prévia
        private const val LABEL_W = 66         // largura fixa do rótulo
        private const val ROW_STEP = 22        // altura fixa de cada linha de configuração
        private const val TYPE_INDEX_TRADE = 2 // aba de troca

        private val DURATION_LABELS   = arrayOf("10 min", "30 min", "1 hora", "3 horas", "6 horas", "12 horas", "1 dia", "3 dias")
        private val DURATION_SECONDS  = longArrayOf(600L, 1800L, 3600L, 10800L, 21600L, 43200L, 86400L, 259200L)
        private val TYPE_OPTIONS      = arrayOf("Venda", "Leilão", "Troca")

        /**
         * Aceita "1000", "1.5m", "50k", "2b". Retorna 0 se ilegível.
         */
        private fun parsePrice(text: String): Double {
            if (text.isEmpty()) return 0.0
            return try {
                var s = text.lowercase().trim()
                var mult = 1.0
                when {
                    s.endsWith("b") -> { mult = 1_000_000_000.0; s = s.dropLast(1) }
                    s.endsWith("m") -> { mult = 1_000_000.0; s = s.dropLast(1) }
                    s.endsWith("k") -> { mult = 1_000.0; s = s.dropLast(1) }
                }
                s.toDouble() * mult
            } catch (e: NumberFormatException) { 0.0 }
        }
    }
}
