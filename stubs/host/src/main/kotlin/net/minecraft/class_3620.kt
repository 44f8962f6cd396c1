// Stand-in for Minecraft 1.21's MapColor (class_3620).
package net.minecraft

class class_3620 private constructor() {
    companion object {
        /** BROWN. */
        @JvmField val field_15977 = class_3620()
    }
}
