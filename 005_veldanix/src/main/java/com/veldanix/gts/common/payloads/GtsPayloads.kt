/*
 * Small codecs shared by the payload classes for UUID and Long fields.
 */
package com.veldanix.gts.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * FulfillTradePayload uses this for listingId.
 */
internal val UUID_CODEC: class_9139<class_9129, UUID> =
    class_9139.method_56438<class_9129, UUID>(
        { value: UUID, buf: class_9129 -> buf.method_10797(value) },
        { buf: class_9129 -> buf.method_10790() }
    )

/**
 * ListPokemonPayload uses this for price. The encoder applies `!!`, so a null value throws.
 */
internal val LONG_CODEC: class_9139<class_9129, Long> =
    class_9139.method_56438<class_9129, Long>(
        { value: Long?, buf: class_9129 -> buf.method_52974(value!!) },
        { buf: class_9129 -> buf.readLong() }
    )
