package com.veldanix.breed.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Uniform-scale canvas transform: fits [canvasW]×[canvasH] logical pixels into
 * whatever screen size is available, uniformly, then centers the result.
 *
 * [compute] derives a single uniform [scale] (never above 1) and centering
 * offsets from the real screen size, so the layout scales proportionally
 * rather than stretching to fill.
 *
 * [begin]/[end] push/pop the canvas matrix around all canvas-coordinate draw
 * calls for a given frame and publish this transform as the active one in
 * [BreedUi].
 */
@Environment(EnvType.CLIENT)
class CanvasTransform(
    private val canvasW: Int,
    private val canvasH: Int,
) {
    var scale: Double = 1.0
        private set
    var offX: Double = 0.0
        private set
    var offY: Double = 0.0
        private set

    fun compute(screenW: Int, screenH: Int) {
        // Capped at 1 so the canvas shrinks to fit but is never enlarged. For example, a 400×300
        // canvas on a 320×480 screen gets a scale of 0.8.
        scale = minOf(1.0, minOf(screenW.toDouble() / canvasW, screenH.toDouble() / canvasH))
        // This centers the scaled canvas. In that example offX is 0 and offY is (480 - 240) / 2 =
        // 120.
        offX = (screenW - canvasW * scale) / 2.0
        offY = (screenH - canvasH * scale) / 2.0
    }

    /**
     * Inverse of the mapping set up in begin, where screen = offset + local * scale.
     */
    fun localX(mouseX: Double): Double = (mouseX - offX) / scale
    fun localY(mouseY: Double): Double = (mouseY - offY) / scale
    fun localX(mouseX: Int): Double = localX(mouseX.toDouble())
    fun localY(mouseY: Int): Double = localY(mouseY.toDouble())

    /**
     * Push the canvas transform onto [ctx]'s matrix stack and publish `this`
     * as the active transform in [BreedUi]. Must be paired with [end] on the
     * same frame.
     */
    fun begin(ctx: class_332) {
        ctx.method_51448().method_22903()
        // The offset is applied outside the scale, matching the formula that localX and scissor
        // use.
        ctx.method_51448().method_22904(offX, offY, 0.0)
        ctx.method_51448().method_22905(scale.toFloat(), scale.toFloat(), 1.0f)
        BreedUi.activeTransform = this
    }

    /** Pop the canvas transform matrix pushed by [begin]. */
    fun end(ctx: class_332) {
        BreedUi.activeTransform = null
        ctx.method_51448().method_22909()
    }

    /**
     * Enables a scissor rect given in canvas-space (x1,y1)-(x2,y2), converted
     * to screen-space with this transform's offset and scale (outer edges
     * rounded outward).
     */
    fun scissor(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        // Floor on the near edges and ceil on the far edges, so a fractional edge never clips a
        // partly covered pixel.
        ctx.method_44379(
            kotlin.math.floor(offX + x1 * scale).toInt(),
            kotlin.math.floor(offY + y1 * scale).toInt(),
            kotlin.math.ceil(offX + x2 * scale).toInt(),
            kotlin.math.ceil(offY + y2 * scale).toInt(),
        )
    }
}
