package com.veldanix.mercado.common.payloads

/**
 * Payload sent from client to server to request a Mercado refresh.
 */
object RequestMercadoRefreshPayload : C2SMercadoPayload
