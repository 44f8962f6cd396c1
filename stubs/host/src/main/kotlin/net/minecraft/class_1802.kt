// Stand-in for Minecraft 1.21's Items (class_1802): the items the mod names, registered under their ids.
package net.minecraft

object class_1802 {
    /** DISPENSER. */
    @JvmField val field_8357: class_1792 = register("dispenser")
    /** AIR. */
    @JvmField val field_8162: class_1792 = register("air")
    /** EGG. */
    @JvmField val field_8803: class_1792 = register("egg")

    /**
     * Every item here is a plain item, unlike Minecraft, where the dispenser is a BlockItem.
     */
    private fun register(path: String): class_1792 =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), class_1792(class_1792.class_1793()))
}
