/*
 * Defines the shop block, which leaves all shop bookkeeping to PlayerShopManager. Placing it
 * registers a shop, using it opens the shop screen, and breaking it is gated by canBreakShop
 * before breakShopBlock removes the shop. Placement, break refusal and removal act only when the
 * world's field_9236 flag is false and the player is a class_3222. Use returns the same result
 * either way, but opens the screen only when field_9236 is false. Per-shop state lives in
 * PlayerShopBlockEntity, which method_10123 creates.
 */
package com.veldanix.playershop.common

import com.mojang.serialization.MapCodec
import com.veldanix.playershop.server.PlayerShopManager

import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2237
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2464
import net.minecraft.class_2561
import net.minecraft.class_2586
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4970

class PlayerShopBlock(settings: class_4970.class_2251) : class_2237(settings) {
    /**
     * Supplies CODEC, which the companion builds from this class's constructor.
     */
    override fun method_53969() = CODEC

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 =
        PlayerShopBlockEntity(pos, state)

    override fun method_9604(state: class_2680) = class_2464.field_11455

    /**
     * Both shape overrides return the same SHAPE, so the two queries always agree.
     */
    override fun method_9530(
        state: class_2680, world: class_1922, pos: class_2338, context: class_3726,
    ) = SHAPE

    override fun method_9549(
        state: class_2680, world: class_1922, pos: class_2338, context: class_3726,
    ) = SHAPE

    override fun method_9567(
        world: class_1937, pos: class_2338, state: class_2680,
        placer: class_1309?, itemStack: class_1799,
    ) {
        super.method_9567(world, pos, state, placer, itemStack)
        // Only a class_3222 placer registers a shop; any other placer, including null, leaves the
        // block without a registered shop.
        if (!world.field_9236 && placer is class_3222) {
            PlayerShopManager.createShopBlock(placer, world as class_3218, pos)
        }
    }

    override fun method_55766(
        state: class_2680,
        world: class_1937,
        pos: class_2338,
        player: class_1657,
        hit: class_3965,
    ): class_1269 {
        // Returns field_5812 on both sides. The screen opens only when field_9236 is false, and
        // there the player is cast to class_3222 without a type check.
        if (world.field_9236) return class_1269.field_5812
        PlayerShopManager.openScreenAt(player as class_3222, pos)
        return class_1269.field_5812
    }

    override fun method_9594(
        state: class_2680,
        player: class_1657,
        world: class_1922,
        pos: class_2338,
    ): Float {
        // A class_3222 player that canBreakShop rejects gets 0f; any other player gets the base
        // value. Unlike the other hooks, this one does not check field_9236.
        val server = player as? class_3222
        if (server != null && !PlayerShopManager.canBreakShop(server, pos)) return 0f
        return super.method_9594(state, player, world, pos)
    }

    override fun method_9576(
        world: class_1937,
        pos: class_2338,
        state: class_2680,
        player: class_1657,
    ): class_2680 {
        // A refused break sends the message and returns the unchanged state without calling super,
        // so the base handling for this step is skipped.
        if (!world.field_9236 && player is class_3222
            && !PlayerShopManager.canBreakShop(player, pos)
        ) {
            player.method_7353(
                class_2561.method_43470("§cVocê não pode quebrar esta loja."), false,
            )
            return state
        }
        return super.method_9576(world, pos, state, player)
    }

    override fun method_9556(
        world: class_1937,
        player: class_1657,
        pos: class_2338,
        state: class_2680,
        blockEntity: class_2586?,
        tool: class_1799,
    ) {
        // Super runs first. The manager then receives the block entity that was passed in, and
        // nothing happens if it is null or of another type.
        super.method_9556(world, player, pos, state, blockEntity, tool)
        if (!world.field_9236 && player is class_3222
            && blockEntity is PlayerShopBlockEntity
        ) {
            PlayerShopManager.breakShopBlock(player, world as class_3218, pos, blockEntity)
        }
    }

    /**
     * Ignores the placement context, so every placed shop starts from the default state.
     */
    override fun method_9605(ctx: class_1750) = method_9564()

    companion object {
        val CODEC: MapCodec<PlayerShopBlock> = class_2237.method_54094(::PlayerShopBlock)

        // Coordinates run from 0 to 16 on each axis, giving a full-block cube.
        private val SHAPE: class_265 = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0)
    }
}
