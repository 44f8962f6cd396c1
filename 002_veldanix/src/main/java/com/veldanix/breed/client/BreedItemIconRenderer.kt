package com.veldanix.breed.client

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_7923

/** Shared item-icon drawing helpers used across breed client UI screens. */
@Environment(EnvType.CLIENT)
object BreedItemIconRenderer {

    private val fallbackEgg: class_1799 = class_1799(class_1802.field_8803)

    fun getPastureStack(): class_1799 = class_1799(CobblemonItems.PASTURE)

    fun getDefaultEggStack(): class_1799 =
        stackFromId("cobbreeding", "pokemon_egg") ?: fallbackEgg.method_7972()

    /**
     * Returns the Cobbreeding egg item for the given species (e.g. "ROCK" + "POISON"
     * → `cobbreeding:rock_poison_pokemon_egg`). Falls back to the single-type egg,
     * then to the generic egg if the item doesn't exist. Uses the species primary
     * type (and the secondary type when one exists) so the icon visually indicates
     * the egg's type combination.
     */
    fun eggStackForSpecies(speciesName: String): class_1799 {
        // A lookup that throws and an unknown name both end at the default egg.
        val species = runCatching { PokemonSpecies.getByName(speciesName.lowercase()) }.getOrNull()
            ?: return getDefaultEggStack()

        val form = species.standardForm
        // Manaphy has its own egg item.
        if (species.showdownId() == "manaphy") {
            return stackFromId("cobbreeding", "manaphy_egg") ?: getDefaultEggStack()
        }

        val primary = form.primaryType.name.lowercase()
        val secondary = form.secondaryType?.name?.lowercase()
        // Equal types would name a doubled id, so they go straight to the single-type egg. A
        // missing dual-type egg also falls through to it.
        if (secondary != null && primary != secondary) {
            stackFromId("cobbreeding", "${primary}_${secondary}_pokemon_egg")?.let { return it }
        }

        // Single-type egg fallback.
        return stackFromId("cobbreeding", "${primary}_pokemon_egg") ?: getDefaultEggStack()
    }

    /**
     * Draws [stack] centered in a [size]×[size] region at ([x], [y]) using the
     * matrix stack, scaled by [scale] (at least 0.5).
     */
    fun drawItemCentered(
        ctx: class_332,
        stack: class_1799,
        x: Int,
        y: Int,
        size: Int,
        scale: Float = 1f
    ) {
        // The item is drawn as 16 units, so 8 * s is half its scaled width. With size 32 and scale
        // 1, s = 2 and tx = x + 16 - 16 = x. With size 4, s would be 0.25 but is raised to 0.5, so
        // tx = x + 2 - 4 = x - 2.
        val s = (size / 16f * scale).coerceAtLeast(0.5f)
        val tx = x + size / 2 - (8 * s).toInt()
        val ty = y + size / 2 - (8 * s).toInt()
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(tx.toDouble(), ty.toDouble(), 90.0)
        ctx.method_51448().method_22905(s, s, 1.0f)
        ctx.method_51427(stack, 0, 0)
        ctx.method_51448().method_22909()
    }

    /** Returns the item under [namespace]:[path], or `null` if it doesn't exist at runtime. */
    private fun stackFromId(namespace: String, path: String): class_1799? {
        val item: class_1792 = class_7923.field_41178.method_10223(class_2960.method_60655(namespace, path))
        // A lookup that yields class_1802.field_8162 is treated as a missing item.
        return if (item == class_1802.field_8162) null else class_1799(item)
    }
}
