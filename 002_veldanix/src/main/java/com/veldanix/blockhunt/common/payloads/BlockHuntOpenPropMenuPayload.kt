/*
 * Bundles an arena name, current prop, remaining hiding seconds and lists of category and prop
 * DTOs for opening a prop menu. DIRECT_CODEC writes the fields in a fixed order with no field
 * tags, so the decoder must read them back in exactly that order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class BlockHuntOpenPropMenuPayload(
    val arenaName: String,
    val currentProp: String,
    val hidingSecondsRemaining: Int,
    val categories: List<BlockHuntPropCategoryDto>,
    val props: List<BlockHuntPropDto>,
) : S2CBlockHuntPayload {
    companion object {
        /**
         * The encoder and decoder mirror each other by position: two strings, an int, then the
         * category list and the prop list, so adding a field means changing both lambdas at the
         * same point.
         */
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntOpenPropMenuPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.arenaName)
                    buf.method_10814(value.currentProp)
                    buf.method_53002(value.hidingSecondsRemaining)
                    BlockHuntPropCategoryDto.CODEC.method_56433(class_9135.method_56363())
                        .encode(buf, value.categories)
                    BlockHuntPropDto.CODEC.method_56433(class_9135.method_56363())
                        .encode(buf, value.props)
                },
                { buf ->
                    BlockHuntOpenPropMenuPayload(
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.readInt(),
                        BlockHuntPropCategoryDto.CODEC.method_56433(class_9135.method_56363())
                            .decode(buf),
                        BlockHuntPropDto.CODEC.method_56433(class_9135.method_56363())
                            .decode(buf),
                    )
                },
            )
    }
}
