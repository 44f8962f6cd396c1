// Stand-in for Minecraft 1.21's Block (class_2248): its identifier, its item and its default state.
package net.minecraft

class class_2248(val id: class_2960) {
    /** asItem. */
    fun method_8389(): class_1792 = class_7923.field_41178.method_10223(id)

    /** getDefaultState. */
    fun method_9564(): class_2680 = class_2680(this)
}
