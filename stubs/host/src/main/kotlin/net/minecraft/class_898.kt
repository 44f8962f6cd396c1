// Stand-in for Minecraft 1.21's EntityRenderDispatcher (class_898): the camera does not turn.
package net.minecraft

import org.joml.Quaternionf

class class_898 {
    /** getRotation: the camera's rotation. */
    fun method_24197(): Quaternionf = Quaternionf()
}
