/*
 * Lists the three auction types a GtsListing can carry; BUY_NOW is the listing's default.
 */
package com.veldanix.gts.common

enum class AuctionType {
    BUY_NOW,
    BID_AUCTION,
    TRADE
}
