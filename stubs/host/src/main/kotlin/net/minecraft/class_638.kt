// Stand-in for Minecraft 1.21's ClientWorld (class_638): the blocks the client knows, by position, which a
// test places; every other position holds air. The world's bottom is y -64.
package net.minecraft

open class class_638 : class_1937(true) {
    val blocks = HashMap<class_2338, class_2680>()

    /** getBottomY. */
    fun method_31607(): Int = -64

    /** getTopY(heightmap, x, z): one above the highest block of the column (below y 320), the bottom where it has none. */
    fun method_8624(type: class_2902.class_2903, x: Int, z: Int): Int =
        (319 downTo method_31607()).firstOrNull { class_2338(x, it, z) in blocks }?.plus(1) ?: method_31607()

    /** getBlockState. */
    fun method_8320(pos: class_2338): class_2680 = blocks[pos] ?: class_2246.field_10124.method_9564()
}
