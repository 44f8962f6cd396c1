// Stand-in for Minecraft 1.21's ItemStack (class_1799): only its place in calls (nothing reads a stack's item yet).
package net.minecraft

open class class_1799
