/*
 * Full-screen trade animation shared by concrete trade screens: two poké balls for the traded
 * Pokémon cross the screen in opposite directions over 100 ticks and leave fading trails, while
 * both players' heads and names show at the top. The tick handler advances the counter, plays
 * sounds at the start and the midpoint, and closes the screen as soon as the subclass's canClose
 * returns true. Rendering derives every position from ticks, easing the horizontal motion with a
 * cubic curve and bowing the vertical motion with a sine, and flashes a white square at the
 * midpoint.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.mojang.authlib.GameProfile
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
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import java.util.UUID

@Environment(EnvType.CLIENT)
abstract class BaseTradeAnimationScreen(
    protected val ownPokemon: PokemonSummary,
    protected val partnerPokemon: PokemonSummary,
    protected val partnerName: String
) : class_437(class_2561.method_43470("Trade Animation")) {

    /**
     * Polled every tick after the counter advances; returning true closes the screen, so the
     * subclass decides when the animation may end.
     */
    abstract fun canClose(): Boolean

    /**
     * Screen ticks since opening; it drives all the animation and stays fixed between ticks, so
     * several frames can share one value.
     */
    protected var ticks = 0
    protected val totalDuration = 100

    /**
     * Each trail keeps only the 20 newest positions; render adds one point per frame, not per
     * tick, and only while ticks is at most totalDuration.
     */
    private val trailLength = 20
    private val trail1 = mutableListOf<Pair<Float, Float>>()
    private val trail2 = mutableListOf<Pair<Float, Float>>()

    private var pokemonEntity: PokemonEntity? = null

    override fun method_25426() {
        super.method_25426()
        field_22787?.field_1687?.let { world ->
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

        if (canClose()) method_25419()
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)

        // Falls back to the literal "Você" when no player or profile is available.
        val ownPlayerName = field_22787?.field_1724?.method_7334()?.name ?: "Você"
        val centerX = field_22789 / 2f
        val centerY = field_22790 / 2f

        val yOscillation = 60f
        // Clamped at 1, so after tick 100 the balls stay at their end positions.
        val rawProgress = (ticks.toFloat() / totalDuration).coerceAtMost(1f)
        val easedProgress = easeInOutCubic(rawProgress)
        // Sine bow that is 0 at the start and end and 1 at the midpoint, lifting ball 1 up to 60
        // px above centre and pushing ball 2 the same amount below.
        val oscillation = sin(rawProgress * PI).toFloat()

        // Ball 1 moves left to right between 60 px margins and ball 2 mirrors it; with width 400
        // at tick 25, raw 0.25 eases to 0.0625, putting ball 1 at x 77.5 and ball 2 at x 322.5.
        val xPos1 = lerp(60f, field_22789 - 60f, easedProgress)
        val yPos1 = centerY - (oscillation * yOscillation)
        val xPos2 = lerp(field_22789 - 60f, 60f, easedProgress)
        val yPos2 = centerY + (oscillation * yOscillation)

        if (ticks <= totalDuration) {
            trail1.add(xPos1 to yPos1)
            trail2.add(xPos2 to yPos2)
            if (trail1.size > trailLength) trail1.removeFirst()
            if (trail2.size > trailLength) trail2.removeFirst()
        }

        drawTrail(context, trail1, 0x00BFFF)
        drawTrail(context, trail2, 0x32CD32)

        drawPlayerInfo(context, ownPlayerName, centerX.toInt() - 100, 40)
        drawPlayerInfo(context, partnerName, centerX.toInt() + 100, 40)

        // caughtBall is read as a path in the cobblemon namespace; an unknown id falls back to the
        // default ball from PokeBalls.getPokeBall().
        val ball1Id = class_2960.method_60655("cobblemon", ownPokemon.caughtBall)
        val ball2Id = class_2960.method_60655("cobblemon", partnerPokemon.caughtBall)

        val ball1 = PokeBalls.getPokeBall(ball1Id) ?: PokeBalls.getPokeBall()
        val ball2 = PokeBalls.getPokeBall(ball2Id) ?: PokeBalls.getPokeBall()

        renderPokeball(context, ball1.stack(), xPos1, yPos1)
        renderPokeball(context, ball2.stack(), xPos2, yPos2)

        // True only at ticks 49, 50 and 51, since progress moves in steps of 0.01.
        if (rawProgress > 0.48f && rawProgress < 0.52f) {
            drawImpactFlash(context, rawProgress)
        }

        // Closing sound, played on every frame rendered while ticks equals 101, just after the
        // travel ends.
        if (ticks > totalDuration && ticks == totalDuration + 1) {
            playSound(class_3417.field_15195, class_3419.field_15248, 0.6f, 1.0f)
        }
    }

    /**
     * Plays at the local player's position through the client world; without a player or world
     * nothing plays.
     */
    private fun playSound(sound: class_3414, category: class_3419, volume: Float, pitch: Float) {
        val player = field_22787?.field_1724 ?: return
        field_22787?.field_1687?.method_43128(player, player.method_23317(), player.method_23318(), player.method_23321(), sound, category, volume, pitch)
    }

    /**
     * Draws a 32 px head centred on x with the name 36 px below its top; the skin comes from the
     * player list entry for that name, else from the default skin for the offline-mode UUID built
     * from "OfflinePlayer:" plus the name.
     */
    private fun drawPlayerInfo(context: class_332, name: String, x: Int, y: Int) {
        val skinId = field_22787?.method_1562()?.method_2874(name)?.method_52810()?.comp_1626()
            ?: class_1068.method_52854(GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8)), name)).comp_1626()
        class_7532.method_44443(context, skinId, x - 16, y, 32)
        context.method_25300(field_22793, name, x, y + 36, 0xFFFFFF)
    }

    /**
     * Maps progress 0.48..0.52 onto 0..1; at 0.50 the alpha peaks at 200 and the white square is
     * 60 px wide, centred on the screen.
     */
    private fun drawImpactFlash(context: class_332, progress: Float) {
        val flashProgress = (progress - 0.48f) / 0.04f
        val alpha = sin(flashProgress * PI).toFloat()
        val size = lerp(0f, 120f, flashProgress)
        val color = ((alpha * 200).toInt() shl 24) or 0xFFFFFF
        context.method_25294(
            (field_22789 / 2 - size / 2).toInt(), (field_22790 / 2 - size / 2).toInt(),
            (field_22789 / 2 + size / 2).toInt(), (field_22790 / 2 + size / 2).toInt(),
            color
        )
    }

    /**
     * Spins each ball by ticks*5 degrees plus its x coordinate and scales the 16 px item by 2.5,
     * centred on the point; push and pop keep these transforms out of later drawing.
     */
    private fun renderPokeball(context: class_332, stack: class_1799, x: Float, y: Float) {
        context.method_51448().method_22903()
        context.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(ticks * 5f + x))
        context.method_51448().method_22905(2.5f, 2.5f, 2.5f)
        context.method_51427(stack, -8, -8)
        context.method_51448().method_22909()
    }

    /**
     * Index 0 is the oldest point, and alpha and size grow toward the newest; with 20 points the
     * last one gets alpha 171 and a size of 7.65 px.
     */
    private fun drawTrail(context: class_332, trail: List<Pair<Float, Float>>, color: Int) {
        trail.forEachIndexed { i, pos ->
            val alpha = (i.toFloat() / trail.size * 180).toInt()
            val finalColor = (alpha shl 24) or color
            val s = lerp(1f, 8f, (i.toFloat() / trail.size).toDouble())
            context.method_25294((pos.first - s/2).toInt(), (pos.second - s/2).toInt(), (pos.first + s/2).toInt(), (pos.second + s/2).toInt(), finalColor)
        }
    }

    /**
     * Cubic ease-in-out that is slow at both ends and fast in the middle: 0.25 maps to 0.0625 and
     * 0.75 to 0.9375.
     */
    private fun easeInOutCubic(x: Float): Float {
        return if (x < 0.5f) 4 * x * x * x else 1 - (-2 * x + 2).toDouble().pow(3.0).toFloat() / 2
    }

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.method_25294(0, 0, field_22789, field_22790, 0xFF000000.toInt())
    }

    private fun lerp(start: Float, end: Float, progress: Float): Float {
        return start + progress * (end - start)
    }

    /**
     * Overload with a Double progress, used by drawTrail; the result is narrowed back to Float.
     */
    private fun lerp(start: Float, end: Float, progress: Double): Float {
        return (start + progress * (end - start)).toFloat()
    }

    /**
     * Returning false keeps the game from pausing while this screen is open, so ticks keep
     * advancing.
     */
    override fun method_25421(): Boolean = false
}
