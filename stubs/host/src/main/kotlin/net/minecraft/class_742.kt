// Stand-in for Minecraft 1.21's AbstractClientPlayerEntity (class_742): a player as the client sees it.
package net.minecraft

import java.util.UUID

open class class_742(uuid: UUID) : class_1297(uuid)
