/*
 * Holds a prop category's id and display name plus a codec that sends both as strings.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntPropCategoryDto(
    val id: String,
    val displayName: String,
) {
    companion object {
        val CODEC: class_9139<class_9129, BlockHuntPropCategoryDto> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.id)
                    // Decoding reads id first, then displayName; swapping these writes would swap
                    // the fields on the other side.
                    buf.method_10814(value.displayName)
                },
                { buf ->
                    BlockHuntPropCategoryDto(
                        id = buf.method_19772(),
                        displayName = buf.method_19772(),
                    )
                },
            )
    }
}
