/*
 * Payload implementing S2CBlockHuntPayload that carries category and prop lists, each sent through
 * its element codec wrapped as a list codec.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class BlockHuntPropOptionsPayload(
    val categories: List<BlockHuntPropCategoryDto>,
    val props: List<BlockHuntPropDto>,
) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntPropOptionsPayload> =
            class_9139.method_56438(
                { value, buf ->
                    BlockHuntPropCategoryDto.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.categories)
                    // The codec never checks a prop's category string against the category list.
                    BlockHuntPropDto.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.props)
                },
                { buf ->
                    BlockHuntPropOptionsPayload(
                        categories = BlockHuntPropCategoryDto.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                        props = BlockHuntPropDto.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                    )
                },
            )
    }
}
