/*
 * Names each client-to-server GTS action, used as the payload's wire tag.
 */
package com.veldanix.gts.common.payloads

internal enum class C2SActionType {
    LIST_POKEMON,
    TRADE_POKEMON,
    PURCHASE_POKEMON,
    FULFILL_TRADE,
    WITHDRAW_LISTING,
    WONDER_TRADE,
    CANCEL_WONDER_TRADE
}
