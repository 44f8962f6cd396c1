// Stand-in for Minecraft 1.21's Block (class_2248), with its one default state.
package net.minecraft

open class class_2248(@JvmField val mapColor: class_3620 = class_3620(0)) {
    private val defaultState = class_2680(this)

    /** getDefaultState. */
    fun method_9564(): class_2680 = defaultState
}
