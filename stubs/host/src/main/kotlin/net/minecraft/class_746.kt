// Stand-in for Minecraft 1.21's ClientPlayerEntity (class_746): the client's own player.
package net.minecraft

import java.util.UUID

open class class_746(uuid: UUID) : class_742(uuid)
