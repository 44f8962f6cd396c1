// Stand-in for Minecraft 1.21's NbtElement (class_2520).
package net.minecraft

interface class_2520
