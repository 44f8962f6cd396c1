// Stand-in for Minecraft 1.21's ItemStack (class_1799): an item and a count.
package net.minecraft

class class_1799(val item: class_1792, val count: Int = 1)
