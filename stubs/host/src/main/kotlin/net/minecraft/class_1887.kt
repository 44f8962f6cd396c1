// Stand-in for Minecraft 1.21's Enchantment (class_1887): its description; an enchantment from the network
// is described by its translation key.
package net.minecraft

class class_1887(private val description: class_2561) {
    /** description. */
    fun comp_2686(): class_2561 = description

    /**
     * Always adds the level, unlike Minecraft, which omits it when level and max level are both 1.
     */
    companion object {
        /** getName(entry, level): the description, a space and the level. */
        @JvmStatic
        fun method_8179(entry: class_6880<class_1887>, level: Int): class_2561 =
            entry.comp_349().description.method_27661().method_27693(" ")
                .method_10852(class_2561.method_43471("enchantment.level.$level"))
    }
}
