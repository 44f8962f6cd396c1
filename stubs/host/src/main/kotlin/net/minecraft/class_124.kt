// Stand-in for Minecraft 1.21's Formatting (class_124): the chat colours the mod names, with their RGB values, and
// the styles.
package net.minecraft

/**
 * Ordinals differ from Minecraft's Formatting, which has more constants in another order.
 */
enum class class_124(private val rgb: Int?) {
    /** DARK_AQUA, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE. */
    field_1062(0x00AAAA), field_1065(0xFFAA00), field_1080(0xAAAAAA), field_1063(0x555555), field_1060(0x55FF55),
    field_1075(0x55FFFF), field_1061(0xFF5555), field_1076(0xFF55FF), field_1054(0xFFFF55), field_1068(0xFFFFFF),
    /** BOLD, UNDERLINE, ITALIC. */
    field_1067(null), field_1073(null), field_1056(null);

    /** getColorValue. */
    fun method_532(): Int? = rgb
}
