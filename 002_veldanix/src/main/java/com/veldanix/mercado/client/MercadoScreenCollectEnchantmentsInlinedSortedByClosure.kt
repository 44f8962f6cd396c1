/*
 * Compares enchantment-to-level map entries. It casts each key to class_6880, takes its comp_349
 * as class_1887 and compares the string of comp_2686. Any other key type throws
 * ClassCastException.
 */
package com.veldanix.mercado.client

import it.unimi.dsi.fastutil.objects.Object2IntMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1887
import net.minecraft.class_6880

// Orders enchantment entries by their description text
@Environment(EnvType.CLIENT)
class MercadoScreenCollectEnchantmentsInlinedSortedByClosure : Comparator<Object2IntMap.Entry<*>> {
    override fun compare(a: Object2IntMap.Entry<*>, b: Object2IntMap.Entry<*>): Int {
        val nameA = ((a.key as class_6880<*>).comp_349() as class_1887)
            .comp_2686().string
        val nameB = ((b.key as class_6880<*>).comp_349() as class_1887)
            .comp_2686().string
        // Plain case-sensitive string order, so "Zeal" sorts before "apple".
        return compareValues(nameA, nameB)
    }
}
