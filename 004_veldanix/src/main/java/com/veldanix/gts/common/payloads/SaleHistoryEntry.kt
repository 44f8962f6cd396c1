/*
 * Holds one finished sale's time, seller, buyer, price, species and shiny flag, and CODEC
 * serializes them as six field codec and getter pairs, rebuilding the entry through its
 * constructor.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * A record of a completed sale.
 */
data class SaleHistoryEntry(
    val timestamp: Long,
    val sellerName: String,
    val buyerName: String,
    val price: Long,
    val species: String,
    val shiny: Boolean,
) {
    companion object {
        /**
         * Pair order sets the wire layout and must match the constructor's parameter order.
         */
        val CODEC: class_9139<class_9129, SaleHistoryEntry> =
            class_9139.method_58025(
                LONG_CODEC, SaleHistoryEntry::timestamp,
                class_9135.field_48554, SaleHistoryEntry::sellerName,
                class_9135.field_48554, SaleHistoryEntry::buyerName,
                LONG_CODEC, SaleHistoryEntry::price,
                class_9135.field_48554, SaleHistoryEntry::species,
                class_9135.field_48547, SaleHistoryEntry::shiny,
                ::SaleHistoryEntry
            )
    }
}
