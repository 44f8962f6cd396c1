/*
 * Runs a trade animation in which each player's Poké Ball item flies along a mirrored arc, leaving
 * a fading trail, with both players' heads and names shown above. The tick handler counts `ticks`,
 * and each rendered frame turns that count into a 0-to-1 progress that drives position, trail,
 * rotation and the centre flash. Subclasses decide when the screen ends through `canClose`, which
 * is checked after every tick. Sounds play on init, at tick 50 and during tick 101.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSummary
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
import java.util.UUID
import kotlin.math.pow
import kotlin.math.sin

@Environment(EnvType.CLIENT)
abstract class BaseTradeAnimationScreen(
    protected val ownPokemon: PokemonSummary,
    protected val partnerPokemon: PokemonSummary,
    protected val partnerName: String
) : class_437(class_2561.method_43470("Trade Animation")) {

    protected var ticks = 0
    /**
     * Motion length in ticks: progress reaches 1 at tick 100, but `ticks` keeps counting until
     * `canClose` ends the screen.
     */
    protected val totalDuration = 100
    /**
     * Trail points are added once per rendered frame, not once per tick, so each trail covers the
     * last 20 frames.
     */
    private val trailLength = 20
    private val trail1 = mutableListOf<Pair<Float, Float>>()
    private val trail2 = mutableListOf<Pair<Float, Float>>()
    private var pokemonEntity: PokemonEntity? = null

    /**
     * Built on first use from `caughtBall` under the `cobblemon` namespace; an id that `PokeBalls`
     * cannot resolve falls back to the no-argument `getPokeBall()`.
     */
    private val ownBallStack: class_1799 by lazy {
        val id = class_2960.method_60655("cobblemon", ownPokemon.caughtBall)
        val ball = PokeBalls.getPokeBall(id) ?: PokeBalls.getPokeBall()
        ball.stack()
    }
    private val partnerBallStack: class_1799 by lazy {
        val id = class_2960.method_60655("cobblemon", partnerPokemon.caughtBall)
        val ball = PokeBalls.getPokeBall(id) ?: PokeBalls.getPokeBall()
        ball.stack()
    }

    abstract fun canClose(): Boolean

    /**
     * Returning false keeps the game running while the animation plays.
     */
    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        val world = this.field_22787?.field_1687
        if (world != null) {
            pokemonEntity = PokemonEntity(world, Pokemon())
        }
        playSound(class_3417.field_14550, class_3419.field_15248, 0.4f, 1.5f)
    }

    override fun method_25393() {
        super.method_25393()
        ticks++

        if (ticks == totalDuration / 2) {
            playSound(class_3417.field_14800, class_3419.field_15248, 0.7f, 1.8f)
        }

        if (canClose()) {
            method_25419()
        }
    }

    private fun playSound(sound: class_3414, category: class_3419, volume: Float, pitch: Float) {
        val player = this.field_22787?.field_1724 ?: return
        val world = this.field_22787?.field_1687 ?: return
        world.method_43128(player, player.method_23317(), player.method_23318(), player.method_23321(), sound, category, volume, pitch)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)

        val ownName = this.field_22787?.field_1724?.method_7334()?.name ?: "Você"
        val centerX = field_22789 / 2f
        val centerY = field_22790 / 2f
        val arcHeight = 60f

        // Clamped so that ticks past 100 hold both balls at their end points; for example, tick 25
        // gives 0.25.
        val progress = (ticks.toFloat() / totalDuration).coerceAtMost(1f)
        // Cubic ease: 0.25 maps to 0.0625 and 0.75 to 0.9375, so the balls start and stop slowly,
        // and 0.5 maps to 0.5, which puts both balls at the same x at the midpoint.
        val easedProgress = easeInOutCubic(progress)

        // Movimento sincronizado exatamente até o centro
        val grav = sin(progress * Math.PI).toFloat()

        // P1: Esquerda -> Direita (caminho em arco)
        val x1 = lerp(60f, field_22789 - 60f, easedProgress)
        // `sin(progress·π)` is 0 at both ends and 1 at 0.5, so at the midpoint ball 1 is 60 px
        // above centre and ball 2 is 60 px below it.
        val y1 = centerY - (grav * arcHeight)

        // P2: Direita -> Esquerda (caminho em arco)
        val x2 = lerp(field_22789 - 60f, 60f, easedProgress)
        val y2 = centerY + (grav * arcHeight)

        // Past tick 100 no points are added, so the trails freeze but are still drawn.
        if (ticks <= totalDuration) {
            trail1.add(x1 to y1)
            trail2.add(x2 to y2)
            if (trail1.size > trailLength) trail1.removeAt(0)
            if (trail2.size > trailLength) trail2.removeAt(0)
        }

        // Usando formato RGB padrão para cores sólidas
        drawTrail(context, trail1, 0x00BFFF) // Deep Sky Blue
        drawTrail(context, trail2, 0x32CD32) // Lime Green

        drawPlayerInfo(context, ownName, centerX.toInt() - 100, 40)
        drawPlayerInfo(context, partnerName, centerX.toInt() + 100, 40)

        renderPokeball(context, ownBallStack, x1, y1)
        renderPokeball(context, partnerBallStack, x2, y2)

        // FLASH DE IMPACTO no centro exato
        if (progress > 0.48f && progress < 0.52f) {
            // Progress comes from whole ticks, so the window above holds only ticks 49, 50 and 51.
            drawImpactFlash(context, progress)
        }

        // Som de conclusão logo após o fim da animação
        if (ticks == totalDuration + 1) {
            playSound(class_3417.field_15195, class_3419.field_15248, 0.6f, 1.0f)
        }
    }

    private fun drawPlayerInfo(context: class_332, name: String, x: Int, y: Int) {
        // Looks the name up in the client's player list; a name that is not listed gets the
        // default skin chosen from its offline UUID.
        val playerListEntry = this.field_22787?.method_1562()?.method_2874(name)
        val skinTexture = playerListEntry?.method_52810()?.comp_1626()
            ?: class_1068.method_4648(offlinePlayerUuid(name)).comp_1626()
        class_7532.method_44443(context, skinTexture, x - 16, y, 32)
        context.method_25300(field_22793, name, x, y + 36, 0xFFFFFF)
    }

    /**
     * Name-based UUID of "OfflinePlayer:" plus the name, the same input Minecraft uses for
     * offline-mode players.
     */
    private fun offlinePlayerUuid(name: String): UUID =
        UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8))

    private fun drawImpactFlash(context: class_332, globalProgress: Float) {
        // Maps 0.48–0.52 onto 0–1: tick 49 gives 0.25 (alpha about 0.71, size 30), tick 50 gives
        // 0.5 (alpha 1, size 60), and tick 51 gives 0.75 (size 90).
        val localProgress = (globalProgress - 0.48f) / 0.04f
        val alpha = sin(localProgress * Math.PI).toFloat()
        val size = lerp(0f, 120f, localProgress)
        val color = ((alpha * 200).toInt() shl 24) or 0xFFFFFF
        context.method_25294((field_22789 / 2 - size / 2).toInt(), (field_22790 / 2 - size / 2).toInt(),
            (field_22789 / 2 + size / 2).toInt(), (field_22790 / 2 + size / 2).toInt(), color)
    }

    private fun renderPokeball(context: class_332, stack: class_1799, x: Float, y: Float) {
        context.method_51448().method_22903()
        context.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
        // Rotação contínua da pokébola
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(ticks * 5f + x))
        // The rotation adds 5° per tick plus the current x, so the spin also shifts with position;
        // the 2.5× scale and the -8 offset keep the item centred on (x, y).
        context.method_51448().method_22905(2.5f, 2.5f, 2.5f)
        context.method_51427(stack, -8, -8)
        context.method_51448().method_22909()
    }

    private fun drawTrail(context: class_332, trail: List<Pair<Float, Float>>, color: Int) {
        trail.forEachIndexed { index, pos ->
            val p = index.toFloat() / trail.size
            val alpha = (p * 180).toInt()
            // The alpha byte is ORed in here, so the colours must be 24-bit RGB. With 20 points,
            // index 0 is transparent and 1 px, and the newest point has p 0.95, alpha 171 and size
            // about 7.65.
            val finalColor = (alpha shl 24) or color
            val size = lerp(1f, 8f, p.toDouble())
            context.method_25294((pos.first - size / 2).toInt(), (pos.second - size / 2).toInt(),
                (pos.first + size / 2).toInt(), (pos.second + size / 2).toInt(), finalColor)
        }
    }

    private fun easeInOutCubic(x: Float): Float {
        return if (x < 0.5f) 4 * x * x * x else 1 - (-2f * x + 2f).pow(3) / 2f
    }

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.method_25294(0, 0, field_22789, field_22790, 0xFF000000.toInt())
    }

    private fun lerp(start: Float, end: Float, progress: Float): Float = start + progress * (end - start)
    /**
     * This overload is chosen when progress is a Double, as in drawTrail; it computes in Double
     * and narrows the result to Float.
     */
    private fun lerp(start: Float, end: Float, progress: Double): Float = (start + progress * (end - start)).toFloat()
}
