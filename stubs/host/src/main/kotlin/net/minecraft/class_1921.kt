// Stand-in for Minecraft 1.21's RenderLayer (class_1921).
package net.minecraft

/**
 * Keeps a name only, no vertex format.
 */
class class_1921 private constructor(private val name: String) {
    override fun toString(): String = name

    companion object {
        private val TEXT_BACKGROUND = class_1921("text_background")

        /** getTextBackground. */
        @JvmStatic fun method_49046(): class_1921 = TEXT_BACKGROUND
    }
}
