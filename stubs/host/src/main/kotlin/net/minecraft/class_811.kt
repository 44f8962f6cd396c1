// Stand-in for Minecraft 1.21's ModelTransformationMode (class_811).
package net.minecraft

enum class class_811 {
    /** GROUND. */
    field_4318,
}
