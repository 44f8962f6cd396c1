package com.veldanix.gts.common.payloads

/**
 * Payload sent from client to server to request a sync of the player's history.
 */
object RequestPlayerHistoryPayload : C2SGtsPayload
