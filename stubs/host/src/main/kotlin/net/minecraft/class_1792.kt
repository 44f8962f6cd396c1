// Stand-in for Minecraft 1.21's Item (class_1792).
package net.minecraft

open class class_1792 : class_1935
