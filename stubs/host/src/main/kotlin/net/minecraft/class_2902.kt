// Stand-in for Minecraft 1.21's Heightmap (class_2902) and its Type (class_2903), of which the mod names one.
package net.minecraft

class class_2902 {
    enum class class_2903 { field_13202 }
}
