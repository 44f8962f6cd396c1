/*
 * Declares file-private codecs for a bare UUID and a bare Long, built from the same write and read
 * calls the entry codecs use per field.
 */
package com.veldanix.ranked.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

private val UUID_CODEC: class_9139<class_9129, UUID> =
    class_9139.method_56438<class_9129, UUID>(
        { value, buf -> buf.method_10797(value) },
        { buf -> buf.method_10790() },
    )

private val LONG_CODEC: class_9139<class_9129, Long> =
    class_9139.method_56438<class_9129, Long>(
        { value, buf -> buf.method_52974(value) },
        { buf -> buf.readLong() },
    )
