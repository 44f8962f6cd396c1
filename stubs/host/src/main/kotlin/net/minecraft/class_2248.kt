// Stand-in for Minecraft 1.21's Block (class_2248): one state, its item, and the plainest placing and breaking.
package net.minecraft

abstract class class_2248(settings: class_4970.class_2251) : class_4970(settings) {
    private val defaultState = class_2680(this)

    /** asItem: the item registered under the block's id. */
    fun method_8389(): class_1792 = class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(this))

    /** The colour the block shows on maps. */
    val mapColor: class_3620 get() = settings.mapColor

    /** getDefaultState. */
    fun method_9564(): class_2680 = defaultState

    /** getPlacementState. */
    open fun method_9605(ctx: class_1750): class_2680? = defaultState

    /** onPlaced. */
    open fun method_9567(world: class_1937, pos: class_2338, state: class_2680, placer: class_1309?, itemStack: class_1799) {}

    /** onBreak: the state that was broken. */
    open fun method_9576(world: class_1937, pos: class_2338, state: class_2680, player: class_1657): class_2680 = state

    /** afterBreak. */
    open fun method_9556(world: class_1937, player: class_1657, pos: class_2338, state: class_2680, blockEntity: class_2586?, tool: class_1799) {}

    /**
     * The cuboid bounds are ignored here; every shape is the same empty one.
     */
    companion object {
        /** createCuboidShape(minX, minY, minZ, maxX, maxY, maxZ), in pixels. */
        @JvmStatic fun method_9541(x1: Double, y1: Double, z1: Double, x2: Double, y2: Double, z2: Double): class_265 = class_265()
    }
}
