// Stand-in for Minecraft 1.21's OrderedText (class_5481): a line of text ready to draw, kept as its plain string.
package net.minecraft

fun interface class_5481 {
    fun plain(): String
}
