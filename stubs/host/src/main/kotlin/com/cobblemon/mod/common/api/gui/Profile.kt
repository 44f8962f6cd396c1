// Stand-in for Cobblemon's drawProfile: no model is rendered; the draw is recorded by the stand-in
// DrawContext that owns the matrix stack, at the stack's current place.
package com.cobblemon.mod.common.api.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960
import net.minecraft.class_4587

fun drawProfile(species: class_2960, matrixStack: class_4587, state: PosableState, partialTicks: Float, scale: Float) {
    matrixStack.drawContext?.model(species, scale)
}
