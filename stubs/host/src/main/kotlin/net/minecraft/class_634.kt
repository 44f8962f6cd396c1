// Stand-in for Minecraft 1.21's ClientPlayNetworkHandler (class_634): the online player list, empty in the
// stand-in.
package net.minecraft

import java.util.UUID

open class class_634 {
    /** getPlayerListEntry(name). */
    fun method_2874(name: String): class_640? = null
    /** getPlayerListEntry(uuid). */
    fun method_2871(uuid: UUID): class_640? = null
}
