// Stand-in for Minecraft 1.21's Formatting (class_124): the colours and the modifier the mod formats text with.
package net.minecraft

enum class class_124(private val rgb: Int?) {
    /** DARK_GRAY. */ field_1063(0x555555),
    /** GRAY. */ field_1080(0xAAAAAA),
    /** WHITE. */ field_1068(0xFFFFFF),
    /** AQUA. */ field_1075(0x55FFFF),
    /** ITALIC. */ field_1056(null);

    /** getColorValue. */
    fun method_532(): Int? = rgb
}
