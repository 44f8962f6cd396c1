// Stand-in for Minecraft 1.21's PlayerListEntry (class_640): an online player's skin.
package net.minecraft

class class_640(private val skin: class_8685) {
    /** getSkinTextures. */
    fun method_52810(): class_8685 = skin
}
