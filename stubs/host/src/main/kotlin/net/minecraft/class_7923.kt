// Stand-in for Minecraft 1.21's Registries (class_7923), under its intermediary name: the item registry, holding
// the vanilla items of the stand-in (no other mod's items are loaded).
package net.minecraft

object class_7923 {
    /** ITEM. */
    @JvmField
    val field_41178: class_7922<class_1792> = class_7922(
        class_1802.field_8162,
        listOf(class_1802.field_8162, class_1802.field_8803).map { it.id to it },
    )
}
