// Stand-in for Minecraft 1.21's ItemStack (class_1799): a stack of an item.
package net.minecraft

class class_1799(val item: class_1935)
