// Stand-in for Minecraft 1.21's Blocks (class_2246): the blocks the mod names, registered under their ids.
package net.minecraft

object class_2246 {
    /** OAK_PLANKS. */
    @JvmField val field_10161: class_2248 = register("oak_planks")
    /** STONE. */
    @JvmField val field_10340: class_2248 = register("stone")

    private fun register(path: String): class_2248 =
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), Plain())

    /** A block with no behaviour of its own. */
    private class Plain : class_2248(class_4970.class_2251.method_9637()) {
        override fun method_9604(state: class_2680) = class_2464.field_11458
        override fun method_9530(state: class_2680, world: class_1922, pos: class_2338, context: class_3726) = class_265()
        override fun method_9549(state: class_2680, world: class_1922, pos: class_2338, context: class_3726) = class_265()
        override fun method_55766(state: class_2680, world: class_1937, pos: class_2338, player: class_1657, hit: class_3965) =
            class_1269.field_5811
    }
}
