package com.veldanix.mercado.common.payloads

/**
 * Payload sent from client to server to request the Mercado history.
 */
object RequestMercadoHistoryPayload : C2SMercadoPayload
