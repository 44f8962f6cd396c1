/*
 * Registers the server-to-client and client-to-server Mercado payload types with their codecs when
 * the mod initializes, so that both sides can send and decode them.
 */
package com.veldanix.mercado.common

import com.veldanix.mercado.common.payloads.C2SMercadoPayload
import com.veldanix.mercado.common.payloads.S2CMercadoPayload

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

class MercadoGtsMain : ModInitializer {
    override fun onInitialize() {
        // Registro dos payloads de rede.
        // S2C: servidor → cliente. C2S: cliente → servidor.
        PayloadTypeRegistry.playS2C().register(S2CMercadoPayload.ID, S2CMercadoPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SMercadoPayload.ID, C2SMercadoPayload.CODEC)
    }
}
