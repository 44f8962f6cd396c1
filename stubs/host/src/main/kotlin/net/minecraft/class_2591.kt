// Stand-in for Minecraft 1.21's BlockEntityType (class_2591).
package net.minecraft

class class_2591<T : class_2586>
