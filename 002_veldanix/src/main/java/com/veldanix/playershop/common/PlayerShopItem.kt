/*
 * Defines the shop block, its block item and its block entity type, registers all three under one
 * shared id, and builds and recognizes the shop item stacks that players receive. The block and
 * item exist as soon as the object loads, but BLOCK_ENTITY_TYPE is set only by register(), so that
 * call must come first. createShopItem() and isShopItem() are linked through the custom data tag
 * type=playershop.
 */
package com.veldanix.playershop.common

import net.fabricmc.fabric.api.`object`.builder.v1.block.entity.FabricBlockEntityTypeBuilder
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2487
import net.minecraft.class_2498
import net.minecraft.class_2561
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9334

object PlayerShopItem {

    val ID: class_2960 = class_2960.method_60655("lean-gts", "player_shop")

    val BLOCK = PlayerShopBlock(
        class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15977)
            .method_9629(1.5f, 6.0f)
            .method_9626(class_2498.field_11547)
            .method_22488()
            .method_42327()
    )

    val ITEM = class_1747(BLOCK, class_1792.class_1793().method_7889(1))

    /**
     * Reading this before register() runs throws, because a lateinit property has no value until
     * it is assigned.
     */
    lateinit var BLOCK_ENTITY_TYPE: class_2591<PlayerShopBlockEntity>
        private set

    fun register() {
        class_2378.method_10230(class_7923.field_41175, ID, BLOCK)

        BLOCK_ENTITY_TYPE = class_2378.method_10230(
            class_7923.field_41181,
            ID,
            FabricBlockEntityTypeBuilder.create(::PlayerShopBlockEntity, BLOCK).build()
        )

        class_2378.method_10230(class_7923.field_41178, ID, ITEM)
    }

    fun createShopItem(): class_1799 {
        val stack = class_1799(ITEM)
        stack.method_57379(
            class_9334.field_49631,
            class_2561.method_43470("§6Lojinha de Player")
        )
        val nbt = class_2487().apply { method_10582("type", "playershop") }
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt))
        return stack
    }

    fun isShopItem(stack: class_1799): Boolean {
        if (stack.method_7960()) return false
        // A stack of some other item also counts when its custom data has type set to playershop,
        // the same tag that createShopItem() writes.
        if (stack.method_7909() == ITEM) return true
        val customData = stack.method_57824(class_9334.field_49628) ?: return false
        return customData.method_57463().method_10558("type") == "playershop"
    }
}
