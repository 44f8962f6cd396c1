// Stand-in for Minecraft 1.21's LivingEntity (class_1309).
package net.minecraft

import java.util.UUID

open class class_1309(uuid: UUID = UUID.randomUUID()) : class_1297(uuid)
