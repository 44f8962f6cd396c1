// Stand-in for Minecraft 1.21's ActionResult (class_1269).
package net.minecraft

enum class class_1269 {
    /** SUCCESS. */
    field_5812,
    /** PASS. */
    field_5811,
}
