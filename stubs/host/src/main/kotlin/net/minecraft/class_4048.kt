// Stand-in for Minecraft 1.21's EntityDimensions record (class_4048): width and height.
package net.minecraft

data class class_4048(private val width: Float, private val height: Float) {
    fun comp_2185(): Float = width
    fun comp_2186(): Float = height
}
