/*
 * Turns a prop's state into a block state for rendering, with one fixed default block state as the
 * fallback.
 */
package com.veldanix.blockhunt.client

import com.veldanix.blockhunt.common.payloads.BlockHuntPropKind
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateDto
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2246
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_7923

@Environment(EnvType.CLIENT)
object BlockHuntPropModelRegistry {
    /**
     * modelId is used unless it is blank. Only VANILLA_BLOCK props with a non-null parsed id
     * present in field_41175 get their own block; every other case gets the fallback.
     */
    fun vanillaBlockState(state: BlockHuntPropStateDto): class_2680 {
        val propId = state.modelId.ifBlank { state.propId }
        val id = class_2960.method_12829(propId)
        if (state.kind == BlockHuntPropKind.VANILLA_BLOCK && id != null && class_7923.field_41175.method_10250(id)) {
            return class_7923.field_41175.method_10223(id).method_9564()
        }
        return class_2246.field_10161.method_9564()
    }
}
