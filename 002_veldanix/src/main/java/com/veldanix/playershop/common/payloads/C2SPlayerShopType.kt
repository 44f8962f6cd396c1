/*
 * Declaration order sets each ordinal, which is the tag sent on the wire.
 */
package com.veldanix.playershop.common.payloads

enum class C2SPlayerShopType {
    SET_PRICE,
    SET_ACTIVE,
    ADD_STOCK,
    REMOVE_STOCK,
    SET_INFINITE_STOCK,
    BUY_ITEM,
    REMOVE_SHOP,
    SET_SHOP_ITEM,
    SET_CURRENCY;
}
