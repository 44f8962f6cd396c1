// Stand-in for Minecraft 1.21's Packet (class_2596).
package net.minecraft

interface class_2596<T>
