// Stand-in for Minecraft 1.21's ShapeContext (class_3726).
package net.minecraft

interface class_3726
