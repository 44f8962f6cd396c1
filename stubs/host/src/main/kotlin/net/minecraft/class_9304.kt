// Stand-in for Minecraft 1.21's ItemEnchantmentsComponent (class_9304): enchantments with their levels. Over
// the network each is its id and level.
package net.minecraft

import it.unimi.dsi.fastutil.objects.Object2IntMap
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

class class_9304(levels: Map<class_6880<class_1887>, Int>) {
    private val levels = Object2IntOpenHashMap(levels)

    /** isEmpty. */
    fun method_57543(): Boolean = levels.isEmpty()

    /** getEnchantmentEntries. */
    fun method_57539(): Set<Object2IntMap.Entry<class_6880<class_1887>>> = levels.object2IntEntrySet()

    companion object {
        // Ids go as strings and no tooltip flag is sent, unlike Minecraft, which sends registry
        // ids plus that flag.
        val CODEC: class_9139<class_9129, class_9304> = class_9139.method_56438({ e, buf ->
            class_2540.writeVarInt(buf, e.levels.size)
            for (entry in e.levels.object2IntEntrySet()) {
                class_2540.writeString(buf, entry.key.method_55840())
                class_2540.writeVarInt(buf, entry.intValue)
            }
        }, { buf ->
            class_9304((1..class_2540.readVarInt(buf)).associate {
                val id = class_2960.method_60654(class_2540.readString(buf))
                // Builds a bare enchantment from the id instead of looking it up in a registry.
                val name = class_2561.method_43471("enchantment.${id.method_12836()}.${id.method_12832()}")
                class_6880(id, class_1887(name)) to class_2540.readVarInt(buf)
            })
        })
    }
}
