// Stand-in for Minecraft 1.21's ItemConvertible (class_1935).
package net.minecraft

interface class_1935
