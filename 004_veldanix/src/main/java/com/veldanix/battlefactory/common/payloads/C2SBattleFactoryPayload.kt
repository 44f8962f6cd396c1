/*
 * Carries every client action over a single client-to-server channel through one sealed payload
 * type. The codec first writes a C2SActionType tag. Only for actions that carry data does it then
 * append that payload's direct codec output. Decoding reads the tag back and either returns the
 * matching singleton object or hands the rest of the buffer to the matching direct codec. Encoder
 * and decoder must stay in step, with each tag followed by exactly the bytes its decode branch
 * consumes.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

// ---- Payload Definitions: Client -> Server ----

/**
 * Single C2S payload wrapping an action type byte + optional data.
 */
sealed interface C2SBattleFactoryPayload : class_8710 {
    /**
     * Every subtype reports the same shared ID, so all of them travel through the one CODEC
     * registered in BattleFactoryMain.
     */
    override fun method_56479(): class_8710.class_9154<out C2SBattleFactoryPayload> = ID

    companion object {
        /**
         * The identifier has namespace battlefactory and path bf_c2s. BattleFactoryMain registers
         * it together with CODEC for client-to-server play traffic.
         */
        val ID: class_8710.class_9154<C2SBattleFactoryPayload> =
            class_8710.class_9154<C2SBattleFactoryPayload>(
                class_2960.method_60655("battlefactory", "bf_c2s"),
            )

        /**
         * Both whens are exhaustive, one over the sealed subtypes and one over the enum. Adding an
         * action without its encode and decode branches therefore fails to compile.
         */
        val CODEC: class_9139<class_9129, C2SBattleFactoryPayload> =
            class_9139
                .method_56438<class_9129, C2SBattleFactoryPayload>(
                    { payload, buf ->
                        when (payload) {
                            is RequestSyncPayload -> {
                                // Data-free actions write only the tag, and their decode branch
                                // returns the object without reading further.
                                buf.method_10817(C2SActionType.REQUEST_SYNC)
                            }

                            is SelectRentalPayload -> {
                                buf.method_10817(C2SActionType.SELECT_RENTAL)
                                // The body follows the tag, so a rental selection is sent as
                                // SELECT_RENTAL and then whatever SelectRentalPayload.DIRECT_CODEC
                                // writes.
                                SelectRentalPayload.DIRECT_CODEC.encode(buf, payload)
                            }

                            is ConfirmRentalPayload -> {
                                buf.method_10817(C2SActionType.CONFIRM_RENTAL)
                                ConfirmRentalPayload.DIRECT_CODEC.encode(buf, payload)
                            }

                            is StartBattlePayload -> {
                                buf.method_10817(C2SActionType.START_BATTLE)
                            }

                            is ForfeitRunPayload -> {
                                buf.method_10817(C2SActionType.FORFEIT_RUN)
                            }

                            is ConfirmSwapPayload -> {
                                buf.method_10817(C2SActionType.CONFIRM_SWAP)
                                ConfirmSwapPayload.DIRECT_CODEC.encode(buf, payload)
                            }

                            is SkipSwapPayload -> {
                                buf.method_10817(C2SActionType.SKIP_SWAP)
                            }

                            is RequestLeaderboardPayload -> {
                                buf.method_10817(C2SActionType.REQUEST_LEADERBOARD)
                                // Leaderboard requests carry a body, while active-player requests
                                // write only their tag.
                                RequestLeaderboardPayload.DIRECT_CODEC.encode(buf, payload)
                            }

                            is RequestActivePlayersPayload -> {
                                buf.method_10817(C2SActionType.REQUEST_ACTIVE_PLAYERS)
                            }

                            is CloseScreenPayload -> {
                                buf.method_10817(C2SActionType.CLOSE_SCREEN)
                            }
                        }
                    },
                    { buf ->
                        when (buf.method_10818(C2SActionType::class.java)) {
                            // The tag read here decides how much more of the buffer gets consumed,
                            // so it must match the tag the encoder wrote.
                            C2SActionType.REQUEST_SYNC -> RequestSyncPayload
                            // Data-carrying actions pass the remaining bytes to the same direct
                            // codec that produced them.
                            C2SActionType.SELECT_RENTAL -> SelectRentalPayload.DIRECT_CODEC.decode(buf)
                            C2SActionType.CONFIRM_RENTAL -> ConfirmRentalPayload.DIRECT_CODEC.decode(buf)
                            C2SActionType.START_BATTLE -> StartBattlePayload
                            C2SActionType.FORFEIT_RUN -> ForfeitRunPayload
                            C2SActionType.CONFIRM_SWAP -> ConfirmSwapPayload.DIRECT_CODEC.decode(buf)
                            C2SActionType.SKIP_SWAP -> SkipSwapPayload
                            C2SActionType.REQUEST_LEADERBOARD -> RequestLeaderboardPayload.DIRECT_CODEC.decode(buf)
                            C2SActionType.REQUEST_ACTIVE_PLAYERS -> RequestActivePlayersPayload
                            C2SActionType.CLOSE_SCREEN -> CloseScreenPayload
                        }
                    },
                )
    }
}
