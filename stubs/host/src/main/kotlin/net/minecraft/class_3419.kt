// Stand-in for Minecraft 1.21's SoundCategory (class_3419).
package net.minecraft

enum class class_3419 {
    /** PLAYERS. */
    field_15248,
}
