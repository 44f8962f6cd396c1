// Stand-in for Minecraft 1.21's Blocks (class_2246): the blocks the mod names, registered under their ids.
// Their map colours are left clear: the mod draws these blocks in colours of its own.
package net.minecraft

object class_2246 {
    /** AIR. */
    @JvmField val field_10124: class_2248 = register("air")
    /** OAK_PLANKS. */
    @JvmField val field_10161: class_2248 = register("oak_planks")
    /** STONE. */
    @JvmField val field_10340: class_2248 = register("stone")
    /** WATER. */
    @JvmField val field_10382: class_2248 = register("water")
    /** ICE. */
    @JvmField val field_10295: class_2248 = register("ice")
    /** PACKED_ICE. */
    @JvmField val field_10225: class_2248 = register("packed_ice")
    /** BLUE_ICE. */
    @JvmField val field_10384: class_2248 = register("blue_ice")
    /** SAND. */
    @JvmField val field_10102: class_2248 = register("sand")
    /** RED_SAND. */
    @JvmField val field_10534: class_2248 = register("red_sand")
    /** GRASS_BLOCK. */
    @JvmField val field_10219: class_2248 = register("grass_block")
    /** FERN. */
    @JvmField val field_10112: class_2248 = register("fern")
    /** SHORT_GRASS. */
    @JvmField val field_10479: class_2248 = register("short_grass")
    /** TALL_GRASS. */
    @JvmField val field_10214: class_2248 = register("tall_grass")
    /** DIRT. */
    @JvmField val field_10566: class_2248 = register("dirt")
    /** COARSE_DIRT. */
    @JvmField val field_10253: class_2248 = register("coarse_dirt")
    /** ROOTED_DIRT. */
    @JvmField val field_28685: class_2248 = register("rooted_dirt")
    /** ANDESITE. */
    @JvmField val field_10115: class_2248 = register("andesite")
    /** GRAVEL. */
    @JvmField val field_10255: class_2248 = register("gravel")
    /** SNOW_BLOCK. */
    @JvmField val field_10491: class_2248 = register("snow_block")
    /** SNOW. */
    @JvmField val field_10477: class_2248 = register("snow")
    /** OAK_LEAVES. */
    @JvmField val field_10503: class_2248 = register("oak_leaves")
    /** BIRCH_LEAVES. */
    @JvmField val field_10539: class_2248 = register("birch_leaves")
    /** SPRUCE_LEAVES. */
    @JvmField val field_9988: class_2248 = register("spruce_leaves")
    /** JUNGLE_LEAVES. */
    @JvmField val field_10335: class_2248 = register("jungle_leaves")
    /** ACACIA_LEAVES. */
    @JvmField val field_10098: class_2248 = register("acacia_leaves")
    /** DARK_OAK_LEAVES. */
    @JvmField val field_10035: class_2248 = register("dark_oak_leaves")
    /** MANGROVE_LEAVES. */
    @JvmField val field_37551: class_2248 = register("mangrove_leaves")
    /** CHERRY_LEAVES. */
    @JvmField val field_42731: class_2248 = register("cherry_leaves")

    private fun register(path: String): class_2248 =
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), Plain())

    /** A block with no behaviour of its own. */
    private class Plain : class_2248(class_4970.class_2251.method_9637()) {
        // Every block here, air included, renders as a model; the game's air block is invisible.
        override fun method_9604(state: class_2680) = class_2464.field_11458
        override fun method_9530(state: class_2680, world: class_1922, pos: class_2338, context: class_3726) = class_265()
        override fun method_9549(state: class_2680, world: class_1922, pos: class_2338, context: class_3726) = class_265()
        override fun method_55766(state: class_2680, world: class_1937, pos: class_2338, player: class_1657, hit: class_3965) =
            class_1269.field_5811
    }
}
