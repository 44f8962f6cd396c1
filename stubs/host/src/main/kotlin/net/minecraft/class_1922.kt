// Stand-in for Minecraft 1.21's BlockView (class_1922): a view of blocks (the world).
package net.minecraft

interface class_1922
