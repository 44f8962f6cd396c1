// Stand-in for Minecraft 1.21's AbstractBlock (class_4970) and its Settings (class_2251). The members a block
// overrides without calling super are abstract here; the others do the plainest thing.
package net.minecraft

import com.mojang.serialization.MapCodec
import java.util.function.Function

abstract class class_4970(@JvmField protected val settings: class_2251) {
    /** getRenderType. */
    abstract fun method_9604(state: class_2680): class_2464
    /** getOutlineShape. */
    abstract fun method_9530(state: class_2680, world: class_1922, pos: class_2338, context: class_3726): class_265
    /** getCollisionShape. */
    abstract fun method_9549(state: class_2680, world: class_1922, pos: class_2338, context: class_3726): class_265
    /** onUse. */
    abstract fun method_55766(state: class_2680, world: class_1937, pos: class_2338, player: class_1657, hit: class_3965): class_1269

    /** calcBlockBreakingDelta: the stand-in breaks a block in one tick. */
    open fun method_9594(state: class_2680, player: class_1657, world: class_1922, pos: class_2338): Float = 1f

    /**
     * Every setter but mapColor is ignored here; the game's Settings keeps strength, sounds,
     * opacity and drops.
     */
    class class_2251 private constructor() {
        /** The colour the block shows on maps. */
        var mapColor: class_3620 = class_3620.field_16009
            private set

        /** mapColor. */
        fun method_31710(color: class_3620): class_2251 = apply { mapColor = color }
        /** strength(hardness, resistance). */
        fun method_9629(hardness: Float, resistance: Float): class_2251 = this
        /** sounds. */
        fun method_9626(sounds: class_2498): class_2251 = this
        /** nonOpaque. */
        fun method_22488(): class_2251 = this
        /** dropsNothing. */
        fun method_42327(): class_2251 = this

        companion object {
            /** create. */
            @JvmStatic fun method_9637(): class_2251 = class_2251()
        }
    }

    companion object {
        /** createCodec(factory). */
        @JvmStatic fun <B : class_2248> method_54094(factory: Function<class_2251, B>): MapCodec<B> = MapCodec()
    }
}
