/*
 * Tags which client-to-server shop request follows in the buffer.
 */
package com.veldanix.shop.common.payloads

enum class C2SShopActionType {
    REQUEST_ITEMS,
    REQUEST_PURCHASE,
    REQUEST_SELL,
}
