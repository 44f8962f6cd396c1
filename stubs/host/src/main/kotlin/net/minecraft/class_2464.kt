// Stand-in for Minecraft 1.21's BlockRenderType (class_2464).
package net.minecraft

enum class class_2464 {
    /** INVISIBLE: no block model; a block entity renderer draws the block. */
    field_11455,
    /** MODEL. */
    field_11458,
}
