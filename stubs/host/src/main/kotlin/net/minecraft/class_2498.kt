// Stand-in for Minecraft 1.21's BlockSoundGroup (class_2498).
package net.minecraft

class class_2498 private constructor() {
    companion object {
        /** WOOD. */
        @JvmField val field_11547 = class_2498()
    }
}
