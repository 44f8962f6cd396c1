/*
 * Plays a fixed trade animation in which two poke balls, one per side, swap places across the
 * screen along mirrored arcs. They leave fading trails, flash where they meet, and trigger sounds
 * at the start, at the collision and at the end. Each tick bumps the shared ticks counter.
 * Rendering derives from it a linear progress, an eased horizontal position and a sine arc, and it
 * also grows the trail lists. After every tick the subclass's canClose decides whether the screen
 * closes, so the closing time is left to subclasses.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSummary
import java.util.UUID
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1068
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_7833

/**
 * Base class para as animações de troca.
 * Fornece: cálculo de progresso por tick, trilha, skins dos jogadores,
 * flash de impacto, sons, renderização de pokebola.
 *
 * Cada subclasse implementa [canClose].
 */
@Environment(EnvType.CLIENT)
abstract class BaseTradeAnimationScreen(
    protected val ownPokemon:     PokemonSummary,
    protected val partnerPokemon: PokemonSummary,
    protected val partnerName:    String
) : class_437(class_2561.method_43470("Trade Animation")) {

    /**
     * Changed only in method_25393, and every time-based value in rendering is derived from it.
     */
    protected var ticks = 0
    /**
     * With 100, the collision sound falls at tick 50 and the closing sound at tick 101.
     */
    protected val totalDuration = 100
    private val trailLength = 20
    /**
     * Recent positions of each ball, oldest first, capped at trailLength entries.
     */
    private val trail1 = mutableListOf<Pair<Float, Float>>()
    private val trail2 = mutableListOf<Pair<Float, Float>>()

    private var pokemonEntity: PokemonEntity? = null

    /** Indica quando a tela deve ser fechada. */
    abstract fun canClose(): Boolean

    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        // The entity is created only when a client level exists; otherwise pokemonEntity stays
        // null.
        if (field_22787?.field_1687 != null) {
            val level = field_22787!!.field_1687!!
            // Cria a entidade com um Pokémon vazio
            pokemonEntity = PokemonEntity(level, Pokemon())
        }
        playSound(class_3417.field_14550, class_3419.field_15248, 0.4f, 1.5f)
    }

    override fun method_25393() {
        super.method_25393()
        ticks++

        // Som no momento da colisão
        if (ticks == totalDuration / 2) {
            // Integer division puts this at tick 50, the moment eased progress is 0.5 and the
            // balls cross.
            playSound(class_3417.field_14800, class_3419.field_15248, 0.7f, 1.8f)
        }

        // Runs after the increment, so canClose sees the updated tick count.
        if (canClose()) method_25419()
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)

        // Falls back to the literal "Você" when there is no local player or profile.
        val playerName = field_22787?.field_1724?.method_7334()?.name ?: "Você"

        val centerX = field_22789 / 2f
        val centerY = field_22790 / 2f
        val arcHeight = 60f

        // Clamped so that after tick 100 the balls rest at their end points instead of
        // overshooting.
        val linearProgress    = (ticks.toFloat() / totalDuration).coerceAtMost(1f)
        val e = easeInOutCubic(linearProgress)
        // Zero at both ends and 1 at the midpoint; for example, 0.5 lifts ball 1 a full 60 px
        // above centre while ball 2 drops 60 px below.
        val curve = sin(linearProgress * PI).toFloat()

        // === Pokébolas ===
        val pokeball1X = lerp(60f,      field_22789 - 60f,  e)
        val pokeball1Y = centerY - (curve * arcHeight)
        // Ball 1 runs from x = 60 to width − 60 and ball 2 the reverse, so they share x = centre
        // when e is 0.5.
        val pokeball2X = lerp(field_22789 - 60f, 60f, e)
        val pokeball2Y = centerY + (curve * arcHeight)

        // Trilha
        if (ticks <= totalDuration) {
            // Points are added once per render call, not per tick, and adding stops after tick
            // 100, while the last 20 points keep being drawn.
            trail1.add(pokeball1X to pokeball1Y)
            trail2.add(pokeball2X to pokeball2Y)
            if (trail1.size > trailLength) trail1.removeFirst()
            if (trail2.size > trailLength) trail2.removeFirst()
        }
        drawTrail(context, trail1, 0x00BFFF)
        drawTrail(context, trail2, 0x32CD32)

        // The own face sits 100 px left of centre and the partner's sits 100 px right, both at y =
        // 40.
        drawPlayerInfo(context, playerName, (centerX - 100).toInt(), 40)

// Renderiza Parceiro (Canto Direito)
        drawPlayerInfo(context, partnerName, (centerX + 100).toInt(), 40)

        renderPokeball(context, ownBallStack,     pokeball1X, pokeball1Y)
        renderPokeball(context, partnerBallStack, pokeball2X, pokeball2Y)

        // Flash de impacto entre 48% e 52%
        if (linearProgress > 0.48f && linearProgress < 0.52f) {
            // The window is 0.04 wide, which drawImpactFlash rescales to 0..1.
            drawImpactFlash(context, linearProgress)
        }

        // Som de troca ao completar animação
        if (ticks > totalDuration && ticks == totalDuration + 1) {
            // The first test is implied by the equality, so this fires only while ticks is 101.
            playSound(class_3417.field_15195, class_3419.field_15248, 0.6f, 1.0f)
        }
    }

    // === Helpers ===

    private fun playSound(sound: class_3414, src: class_3419, vol: Float, pitch: Float) {
        val player = field_22787?.field_1724 ?: return
        field_22787?.field_1687?.method_43128(
            player, player.method_23317(), player.method_23318(), player.method_23321(),
            sound, src, vol, pitch
        )
    }

    /**
     * Draws a 32 px face centred on x (left edge x − 16) and the name 36 px below the face's top,
     * 4 px under it.
     */
    private fun drawPlayerInfo(context: class_332, name: String, x: Int, y: Int) {
        val connection = field_22787?.method_1562()
        // A name not found in the connection's player list falls through to a default skin chosen
        // from an offline-style UUID.
        val playerListEntry = connection?.method_2874(name)

        // Tenta obter a textura da lista de jogadores (caso ele esteja online)
        val skinResource: class_2960 = playerListEntry?.method_52810()?.comp_1626()
            ?: run {
                // Fallback: usa a skin padrão do UUID offline
                class_1068.method_4648(offlinePlayerUuid(name)).comp_1626()
            }

        // Renderiza o rosto da skin
        class_7532.method_44443(
            context,
            skinResource,
            x - 16,
            y,
            32
        )

        // Desenha o nome
        context.method_25300(field_22793, name, x, y + 36, 0xFFFFFF)
    }

    /**
     * A name-based (MD5, type 3) UUID of "OfflinePlayer:" plus the name, so a given name always
     * yields the same default skin.
     */
    private fun offlinePlayerUuid(name: String): UUID =
        UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8))

    private fun drawImpactFlash(context: class_332, progress: Float) {
        // At progress 0.50 this gives 0.5, so alpha is sin(π/2) = 1, the square is 60 px wide and
        // the alpha byte is 200.
        val flashProgress = (progress - 0.48f) / 0.04f
        val alpha = sin(flashProgress * PI).toFloat()
        val size  = lerp(0f, 120f, flashProgress)
        // Parsed as ((alpha * 200).toInt() shl 24) or 0xFFFFFF: white with alpha from 0 to 200.
        val color = (alpha * 200).toInt() shl 24 or 0xFFFFFF
        context.method_25294(
            (field_22789  / 2 - size / 2).toInt(), (field_22790 / 2 - size / 2).toInt(),
            (field_22789  / 2 + size / 2).toInt(), (field_22790 / 2 + size / 2).toInt(),
            color
        )
    }

    private fun renderPokeball(
        context: class_332,
        stack:   class_1799,
        x: Float, y: Float
    ) {
        context.method_51448().method_22903()
        context.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
        // The angle grows 5° per tick and also with x, so the two balls spin out of step as they
        // travel.
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(ticks * 5f + x))
        context.method_51448().method_22905(2.5f, 2.5f, 2.5f)
        // The -8 offset is in the 2.5× scaled space, so on screen it lands 20 px up and left of
        // (x, y).
        context.method_51427(stack, -8, -8)
        context.method_51448().method_22909()
    }

    private fun drawTrail(context: class_332, trail: List<Pair<Float, Float>>, color: Int) {
        trail.forEachIndexed { i, pos ->
            val progress = i.toFloat() / trail.size
            // Index 0 is the oldest point; with 20 points it gets alpha 0 and size 1, while index
            // 19 gets alpha 171 and size 7.65.
            val alpha    = (progress * 180).toInt()
            val finalColor = (alpha shl 24) or color
            val size     = lerp(1f, 8f, progress.toDouble())
            context.method_25294(
                (pos.first  - size / 2).toInt(), (pos.second - size / 2).toInt(),
                (pos.first  + size / 2).toInt(), (pos.second + size / 2).toInt(),
                finalColor
            )
        }
    }

    /**
     * Cubic ease, mapping 0.25 to 0.0625 and 0.75 to 0.9375, so the motion is slow at both ends
     * and fastest near the middle.
     */
    private fun easeInOutCubic(x: Float): Float =
        if (x < 0.5f) 4 * x * x * x else 1 - (-2 * x + 2).toDouble().pow(3.0).toFloat() / 2

    private fun lerp(start: Float, end: Float, progress: Float): Float   = start + progress * (end - start)
    /**
     * This Double overload is the one drawTrail uses.
     */
    private fun lerp(start: Float, end: Float, progress: Double): Float  = (start + progress * (end - start)).toFloat()

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Paints the whole screen opaque black without calling the superclass.
        context.method_25294(0, 0, field_22789, field_22790, 0xFF000000.toInt())
    }

    /** Itens das pokébolas (calculados uma vez). */
    private val ownBallStack by lazy {
        // Built on first use from the "cobblemon" namespace and caughtBall; if the lookup returns
        // null, it falls back to PokeBalls.getPokeBall() with no argument.
        val id = class_2960.method_60655("cobblemon", ownPokemon.caughtBall)
        (PokeBalls.getPokeBall(id) ?: PokeBalls.getPokeBall()).stack()
    }
    private val partnerBallStack by lazy {
        val id = class_2960.method_60655("cobblemon", partnerPokemon.caughtBall)
        (PokeBalls.getPokeBall(id) ?: PokeBalls.getPokeBall()).stack()
    }
}
