/*
 * Gives the two kinds a GtsTransaction can have in its type field: SALE or TRADE.
 */
package com.veldanix.gts.common

enum class TransactionType {
    SALE, TRADE
}
