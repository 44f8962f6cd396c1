/*
 * Carries two RentalEntry lists, the player team and the defeated team, for the client's swap
 * screen, and encodes both through the same list codec.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class OpenSwapScreenPayload(
    val playerTeam: List<RentalEntry>,
    val defeatedTeam: List<RentalEntry>
) : S2CBattleFactoryPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenSwapScreenPayload> =
            class_9139.method_56438(
                { value, buf ->
                    RentalEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.playerTeam)
                    // The player team is written first and read first. Both lists have the same
                    // type, so swapping the order on one side would exchange the teams without any
                    // decode error.
                    RentalEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.defeatedTeam)
                },
                { buf ->
                    OpenSwapScreenPayload(
                        RentalEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                        RentalEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    )
                }
            )
    }
}
