// Stand-in for Minecraft 1.21's Blocks (class_2246): the blocks the mod names, each registered in the block
// registry under its id. Their map colours are left at 0: the mod draws these blocks in colours of its own.
package net.minecraft

object class_2246 {
    /** AIR. */
    @JvmField val field_10124 = block("air")
    /** OAK_PLANKS. */
    @JvmField val field_10161 = block("oak_planks")
    /** STONE. */
    @JvmField val field_10340 = block("stone")
    /** WATER. */
    @JvmField val field_10382 = block("water")
    /** ICE. */
    @JvmField val field_10295 = block("ice")
    /** PACKED_ICE. */
    @JvmField val field_10225 = block("packed_ice")
    /** BLUE_ICE. */
    @JvmField val field_10384 = block("blue_ice")
    /** SAND. */
    @JvmField val field_10102 = block("sand")
    /** RED_SAND. */
    @JvmField val field_10534 = block("red_sand")
    /** GRASS_BLOCK. */
    @JvmField val field_10219 = block("grass_block")
    /** FERN. */
    @JvmField val field_10112 = block("fern")
    /** SHORT_GRASS. */
    @JvmField val field_10479 = block("short_grass")
    /** TALL_GRASS. */
    @JvmField val field_10214 = block("tall_grass")
    /** DIRT. */
    @JvmField val field_10566 = block("dirt")
    /** COARSE_DIRT. */
    @JvmField val field_10253 = block("coarse_dirt")
    /** ROOTED_DIRT. */
    @JvmField val field_28685 = block("rooted_dirt")
    /** ANDESITE. */
    @JvmField val field_10115 = block("andesite")
    /** GRAVEL. */
    @JvmField val field_10255 = block("gravel")
    /** SNOW_BLOCK. */
    @JvmField val field_10491 = block("snow_block")
    /** SNOW. */
    @JvmField val field_10477 = block("snow")
    /** OAK_LEAVES. */
    @JvmField val field_10503 = block("oak_leaves")
    /** BIRCH_LEAVES. */
    @JvmField val field_10539 = block("birch_leaves")
    /** SPRUCE_LEAVES. */
    @JvmField val field_9988 = block("spruce_leaves")
    /** JUNGLE_LEAVES. */
    @JvmField val field_10335 = block("jungle_leaves")
    /** ACACIA_LEAVES. */
    @JvmField val field_10098 = block("acacia_leaves")
    /** DARK_OAK_LEAVES. */
    @JvmField val field_10035 = block("dark_oak_leaves")
    /** MANGROVE_LEAVES. */
    @JvmField val field_37551 = block("mangrove_leaves")
    /** CHERRY_LEAVES. */
    @JvmField val field_42731 = block("cherry_leaves")

    private fun block(path: String) = class_2248().also { class_7923.field_41175.add(class_2960.method_60656(path), it) }
}
