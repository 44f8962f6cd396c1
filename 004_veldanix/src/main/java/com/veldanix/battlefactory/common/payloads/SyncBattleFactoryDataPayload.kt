/*
 * Carries a snapshot of one Battle Factory run from server to client. Its codec pairs an encoder
 * lambda with a decoder lambda that handle all nine fields in declaration order.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

// ========== Server to Client Payloads ==========

data class SyncBattleFactoryDataPayload(
    val currentFloor: Int,
    val maxFloors: Int,
    val lives: Int,
    val bpBalance: Int,
    val runActive: Boolean,
    val mode: String,
    val pokemonsDefeated: Int,
    val pokemonsPerFloor: Int,
    val speedrunStartTime: Long
) : S2CBattleFactoryPayload {

    companion object {

        val DIRECT_CODEC: class_9139<class_9129, SyncBattleFactoryDataPayload> =
            class_9139.method_56438(

                { data, buf -> // encoder
                    buf.method_53002(data.currentFloor)
                    // Field order here is the wire format. The decoder reads by position, so
                    // adding, removing or reordering a write without the matching read shifts
                    // every later field.
                    buf.method_53002(data.maxFloors)
                    buf.method_53002(data.lives)
                    buf.method_53002(data.bpBalance)
                    // The one boolean sits between the four leading ints and the mode string,
                    // matching where the decoder calls readBoolean.
                    buf.method_52964(data.runActive)
                    buf.method_10814(data.mode)
                    buf.method_53002(data.pokemonsDefeated)
                    buf.method_53002(data.pokemonsPerFloor)
                    // The start time is the only Long. It is written last and read back with
                    // readLong, so it must keep that width.
                    buf.method_52974(data.speedrunStartTime)
                },

                { buf ->  // decoder
                    SyncBattleFactoryDataPayload(
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readBoolean(),
                        buf.method_19772(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readLong()
                    )
                }
            )
    }

}
