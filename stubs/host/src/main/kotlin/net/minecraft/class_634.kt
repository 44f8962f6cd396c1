// Stand-in for Minecraft 1.21's ClientPlayNetworkHandler (class_634): its player list, which is empty here.
package net.minecraft

import java.util.UUID

class class_634 {
    /** getPlayerListEntry(uuid). */
    fun method_2871(uuid: UUID): class_640? = null
}
