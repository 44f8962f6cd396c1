// Stand-in for Minecraft 1.21's Session (class_320): the signed-in player's id.
package net.minecraft

import java.util.UUID

class class_320(private val uuid: UUID?) {
    /** getUuidOrNull(). */
    fun method_44717(): UUID? = uuid
}
