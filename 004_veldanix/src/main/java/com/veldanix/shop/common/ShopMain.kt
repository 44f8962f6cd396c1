/*
 * Registers the shop's two payload types with their codecs, one for server-to-client and one for
 * client-to-server play traffic, before either can be sent.
 */
package com.veldanix.shop.common

import com.veldanix.shop.common.payloads.C2SShopPayload
import com.veldanix.shop.common.payloads.S2CShopPayload
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

class ShopMain : ModInitializer {
    override fun onInitialize() {
        PayloadTypeRegistry.playS2C().register(S2CShopPayload.ID, S2CShopPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SShopPayload.ID, C2SShopPayload.CODEC)
    }
}
