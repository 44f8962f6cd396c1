// Stand-in for Cobblemon's drawProfilePokemon: no model is rendered; the draw is recorded by the stand-in
// DrawContext that owns the matrix stack, at the stack's current place.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.entity.PoseType
import net.minecraft.class_2960
import net.minecraft.class_4587
import org.joml.Quaternionf

fun drawProfilePokemon(
    species: class_2960, matrixStack: class_4587, rotation: Quaternionf, poseType: PoseType, state: PosableState,
    partialTicks: Float, scale: Float, applyProfileTransform: Boolean, applyBaseScale: Boolean,
) {
    matrixStack.drawContext?.model(species, scale)
}
