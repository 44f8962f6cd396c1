// Stand-in for Minecraft 1.21's Element (class_364): the input a screen hands on to its children.
package net.minecraft

interface class_364 {
    fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean = false
    fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean = false
    fun method_25400(chr: Char, modifiers: Int): Boolean = false
    /** setFocused. */
    fun method_25365(focused: Boolean) {}
}
