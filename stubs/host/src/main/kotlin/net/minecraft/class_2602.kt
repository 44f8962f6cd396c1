// Stand-in for Minecraft 1.21's ClientPlayPacketListener (class_2602).
package net.minecraft

interface class_2602
