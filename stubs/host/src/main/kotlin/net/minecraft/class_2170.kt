// Stand-in for Minecraft 1.21's CommandManager (class_2170) and its RegistrationEnvironment (class_5364).
package net.minecraft

class class_2170 {
    /** Where commands are registered; the mod names no constant, so the one a dedicated server uses keeps its mapped name. */
    enum class class_5364 { DEDICATED }
}
