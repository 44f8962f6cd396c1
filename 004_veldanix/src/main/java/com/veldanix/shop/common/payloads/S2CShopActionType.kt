/*
 * Tags each server-to-client shop payload so the reader can choose the matching decoder.
 */
package com.veldanix.shop.common.payloads

enum class S2CShopActionType {
    OPEN_SCREEN,
    SYNC_ITEMS,
    SYNC_BALANCE,
    PURCHASE_RESULT
}
