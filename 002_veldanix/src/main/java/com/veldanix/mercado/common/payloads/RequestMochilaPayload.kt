package com.veldanix.mercado.common.payloads

/**
 * Payload sent from client to server to request the player's mochila.
 */
object RequestMochilaPayload : C2SMercadoPayload
