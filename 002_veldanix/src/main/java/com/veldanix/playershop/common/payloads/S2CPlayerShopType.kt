/*
 * CODEC writes one of these tags ahead of each body to choose the decoder.
 */
package com.veldanix.playershop.common.payloads

enum class S2CPlayerShopType {
    OPEN_OWNER_SCREEN,
    OPEN_BUYER_SCREEN,
    ACTION_RESULT,
}
