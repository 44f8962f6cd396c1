/*
 * Client-to-server payload with three display toggles: props rendering, HUD visibility and
 * particle visibility. Its codec writes the flags in a fixed order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntClientSettingsPayload(val renderProps: Boolean, val showHud: Boolean, val showParticles: Boolean) :
    C2SBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntClientSettingsPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_52964(value.renderProps)
                    // The flags are matched only by position, so swapping two writes without
                    // swapping the matching reads exchanges those settings when decoded.
                    buf.method_52964(value.showHud)
                    buf.method_52964(value.showParticles)
                },
                { buf ->
                    BlockHuntClientSettingsPayload(
                        renderProps = buf.readBoolean(),
                        showHud = buf.readBoolean(),
                        showParticles = buf.readBoolean()
                    )
                }
            )
    }
}
