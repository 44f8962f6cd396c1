// Stand-in for Minecraft 1.21's MapColor (class_3620): the colour a block shows on maps.
package net.minecraft

class class_3620(@JvmField val field_16011: Int) {
    companion object {
        /** CLEAR. */
        @JvmField val field_16009 = class_3620(0)
        /** BROWN. */
        @JvmField val field_15977 = class_3620(0x664C33)
    }
}
