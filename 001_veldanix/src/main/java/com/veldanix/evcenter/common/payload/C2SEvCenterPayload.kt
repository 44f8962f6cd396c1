/*
 * Defines the client-to-server messages of the EV center as one sealed family that shares a single
 * payload ID and one codec. Encoding picks the variant by its type, writes its tag and then its
 * fields. Decoding reads the tag and rebuilds the matching variant from fields read back in the
 * same order.
 */
package com.veldanix.evcenter.common.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SEvCenterPayload : class_8710 {
  /**
   * Every variant returns the same ID, so one registration covers the whole family.
   */
  override fun method_56479(): class_8710.class_9154<out C2SEvCenterPayload> = ID

  companion object {
    val ID = class_8710.class_9154<C2SEvCenterPayload>(class_2960.method_60655("lean-gts", "evcenter_c2s"))

    // Every payload is written with its C2SEvType tag first, followed by its fields.
    val CODEC: class_9139<class_9129, C2SEvCenterPayload> =
      class_9139.method_56438(
        { payload, buf ->
          when (payload) {
            is RequestEvCenterSyncPayload -> buf.method_10817(C2SEvType.REQUEST_SYNC)

            is StartTrainingPayload -> {
              buf.method_10817(C2SEvType.START)
              buf.method_10797(payload.pokemonUuid)
              buf.method_10814(payload.stat)
              buf.method_53002(payload.amount)
            }

            is WithdrawTrainingPayload -> {
              buf.method_10817(C2SEvType.WITHDRAW)
              buf.method_10797(payload.entryId)
            }

            is RetrieveEvFromBagPayload -> {
              buf.method_10817(C2SEvType.RETRIEVE)
              buf.method_10797(payload.entryId)
            }

            is ResetEvsPayload -> {
              buf.method_10817(C2SEvType.RESET)
              buf.method_10797(payload.pokemonUuid)
            }
          }
        },
        { buf ->
          when (buf.method_10818<C2SEvType>(C2SEvType::class.java)) {
            // Sync requests carry no fields, so the shared object is returned.
            C2SEvType.REQUEST_SYNC -> RequestEvCenterSyncPayload
            // Reads the UUID, string and int in the same order the encoder writes them; changing
            // one side alone misaligns everything read after it.
            C2SEvType.START ->
              StartTrainingPayload(buf.method_10790(), buf.method_19772(), buf.readInt())
            C2SEvType.WITHDRAW -> WithdrawTrainingPayload(buf.method_10790())
            C2SEvType.RETRIEVE -> RetrieveEvFromBagPayload(buf.method_10790())
            C2SEvType.RESET -> ResetEvsPayload(buf.method_10790())
          }
        },
      )
  }
}
