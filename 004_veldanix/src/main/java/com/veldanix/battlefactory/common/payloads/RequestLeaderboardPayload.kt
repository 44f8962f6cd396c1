/*
 * A leaderboard request payload whose only content is a mode string.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class RequestLeaderboardPayload(val mode: String = "NORMAL") : C2SBattleFactoryPayload {
    companion object {
        /**
         * Decoding always takes the mode from the buffer, so the NORMAL default applies only when
         * the payload is built in code.
         */
        val DIRECT_CODEC: class_9139<class_9129, RequestLeaderboardPayload> =
            class_9139.method_56438({ p, buf -> buf.method_10814(p.mode) }, { buf -> RequestLeaderboardPayload(buf.method_19772()) })
    }
}
