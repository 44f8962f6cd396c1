/*
 * Turns 22 kinds of claim request into bytes and back, so that one payload id can carry all of
 * them. The encoder writes a C2SClaimAction tag first and then that kind's fields. The decoder
 * reads the tag, picks the matching branch and reads the same fields in the same order. Writer and
 * reader share nothing but the buffer, so each pair of branches must agree exactly on field order
 * and on which write and read calls handle each field. Adding a kind needs a subtype, a
 * C2SClaimAction constant and one branch on each side.
 */
package com.veldanix.claim.common

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Because the interface is sealed, the compiler knows every subtype, so the encoder's when can
 * name each one with no else branch.
 */
sealed interface C2SClaimPayload : class_8710 {
    /**
     * Every subtype reports this one ID, so the receiver cannot tell the kinds apart by id and
     * relies on the tag that CODEC writes.
     */
    override fun method_56479(): class_8710.class_9154<out C2SClaimPayload> = ID

    companion object {
        /**
         * Namespace "leangrief" and path "claim_c2s" make up the single identifier shared by all
         * subtypes, so changing either string changes the id of every claim request at once.
         */
        val ID = class_8710.class_9154<C2SClaimPayload>(class_2960.method_60655("leangrief", "claim_c2s"))

        /**
         * The first lambda is the encoder, which takes the payload and then the buffer, and the
         * second is the decoder. A field added to one must be added at the same position in the
         * other, or every later field of that kind is read out of place.
         */
        val CODEC = class_9139.method_56438<class_9129, C2SClaimPayload>(
            { payload, buf ->
                when (payload) {
                    is CloseClaimScreenPayload -> {
                        // The three parameterless kinds, close, open block shop and refresh, send
                        // only their tag.
                        buf.method_10817(C2SClaimAction.CLOSE)
                    }
                    is DeleteClaimPayload -> {
                        // Delete's claimId goes through method_10797 and is read back with
                        // method_10790, not the method_10814/method_19772 pair used for claimId
                        // everywhere else, so its claimId has a different type from the others.
                        buf.method_10817(C2SClaimAction.DELETE_CLAIM)
                        buf.method_10797(payload.claimId)
                    }
                    is OpenBlockShopPayload -> {
                        buf.method_10817(C2SClaimAction.OPEN_BLOCK_SHOP)
                    }
                    is RequestRefreshPayload -> {
                        buf.method_10817(C2SClaimAction.REQUEST_REFRESH)
                    }
                    is RequestChunkMapPayload -> {
                        buf.method_10817(C2SClaimAction.REQUEST_CHUNK_MAP)
                        // The decoder passes these three ints positionally, so the constructor
                        // must take them in the order chunkX, chunkZ, radius. For example, chunkX
                        // 4, chunkZ -2 and radius 3 come back as RequestChunkMapPayload(4, -2, 3).
                        buf.method_53002(payload.chunkX)
                        buf.method_53002(payload.chunkZ)
                        buf.method_53002(payload.radius)
                    }
                    is RequestClaimDetailByIdPayload -> {
                        buf.method_10817(C2SClaimAction.REQUEST_CLAIM_DETAIL_BY_ID)
                        // Here claimId is a string, written with method_10814 and read back with
                        // method_19772.
                        buf.method_10814(payload.claimId)
                    }
                    is RequestClaimDetailByChunkPayload -> {
                        buf.method_10817(C2SClaimAction.REQUEST_CLAIM_DETAIL_BY_CHUNK)
                        buf.method_53002(payload.chunkX)
                        buf.method_53002(payload.chunkZ)
                    }
                    is RenameClaimPayload -> {
                        buf.method_10817(C2SClaimAction.RENAME_CLAIM)
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.newName)
                    }
                    is AddClaimMemberPayload -> {
                        buf.method_10817(C2SClaimAction.ADD_MEMBER)
                        // All three fields go through the same string call. If two of them were
                        // swapped here but not in the reader, a player name would decode into rank
                        // with no error.
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.playerName)
                        buf.method_10814(payload.rank)
                    }
                    is RemoveClaimMemberPayload -> {
                        buf.method_10817(C2SClaimAction.REMOVE_MEMBER)
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.memberUuid)
                    }
                    is BanClaimMemberPayload -> {
                        buf.method_10817(C2SClaimAction.BAN_MEMBER)
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.playerName)
                    }
                    is SetClaimMemberRankPayload -> {
                        buf.method_10817(C2SClaimAction.SET_MEMBER_RANK)
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.memberUuid)
                        buf.method_10814(payload.rank)
                    }
                    is ToggleClaimSettingPayload -> {
                        buf.method_10817(C2SClaimAction.TOGGLE_SETTING)
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.setting)
                    }
                    is ToggleClaimPermissionPayload -> {
                        buf.method_10817(C2SClaimAction.TOGGLE_PERMISSION)
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.rank)
                        buf.method_10814(payload.permission)
                    }
                    is VisualizeClaimPayload -> {
                        buf.method_10817(C2SClaimAction.VISUALIZE_CLAIM)
                        buf.method_10814(payload.claimId)
                    }
                    is TeleportClaimPayload -> {
                        buf.method_10817(C2SClaimAction.TELEPORT_CLAIM)
                        buf.method_10814(payload.claimId)
                    }
                    is SetClaimSpawnPayload -> {
                        buf.method_10817(C2SClaimAction.SET_CLAIM_SPAWN)
                        buf.method_10814(payload.claimId)
                    }
                    is TransferClaimToClanPayload -> {
                        buf.method_10817(C2SClaimAction.TRANSFER_CLAIM_TO_CLAN)
                        buf.method_10814(payload.claimId)
                    }
                    is CreateSubdivisionPayload -> {
                        // The parent id comes first, then the four rectangle ints, then the name.
                        // The reader must take all four ints before it reads the trailing name
                        // string.
                        buf.method_10817(C2SClaimAction.CREATE_SUBDIVISION)
                        buf.method_10814(payload.parentClaimId)
                        buf.method_53002(payload.minX)
                        buf.method_53002(payload.minZ)
                        buf.method_53002(payload.maxX)
                        buf.method_53002(payload.maxZ)
                        buf.method_10814(payload.name)
                    }
                    is ResizeClaimPayload -> {
                        // These are the same four bounds as a subdivision but with no name after
                        // them. Nothing here enforces that min is at most max, so any ordering
                        // reaches the receiver unchanged.
                        buf.method_10817(C2SClaimAction.RESIZE_CLAIM)
                        buf.method_10814(payload.claimId)
                        buf.method_53002(payload.minX)
                        buf.method_53002(payload.minZ)
                        buf.method_53002(payload.maxX)
                        buf.method_53002(payload.maxZ)
                    }
                    is TransferClaimOwnerPayload -> {
                        buf.method_10817(C2SClaimAction.TRANSFER_CLAIM_OWNER)
                        buf.method_10814(payload.claimId)
                        buf.method_10814(payload.playerName)
                    }
                    is AdminSearchClaimsPayload -> {
                        buf.method_10817(C2SClaimAction.ADMIN_SEARCH_CLAIMS)
                        buf.method_10814(payload.query)
                    }
                }
            },
            { buf ->
                when (buf.method_10818(C2SClaimAction::class.java)) {
                    // Tag-only kinds decode to the same object each time, not to a new instance.
                    C2SClaimAction.CLOSE -> CloseClaimScreenPayload
                    C2SClaimAction.DELETE_CLAIM -> DeleteClaimPayload(buf.method_10790())
                    C2SClaimAction.OPEN_BLOCK_SHOP -> OpenBlockShopPayload
                    C2SClaimAction.REQUEST_REFRESH -> RequestRefreshPayload
                    // Kotlin evaluates arguments left to right, so these reads happen in the order
                    // they were written: chunkX, chunkZ, radius.
                    C2SClaimAction.REQUEST_CHUNK_MAP -> RequestChunkMapPayload(
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt()
                    )
                    C2SClaimAction.REQUEST_CLAIM_DETAIL_BY_ID -> RequestClaimDetailByIdPayload(buf.method_19772())
                    C2SClaimAction.REQUEST_CLAIM_DETAIL_BY_CHUNK -> RequestClaimDetailByChunkPayload(
                        buf.readInt(),
                        buf.readInt()
                    )
                    // The first read fills claimId and the second fills newName, matching the
                    // write order. Both are strings, so swapping them would still decode without
                    // error.
                    C2SClaimAction.RENAME_CLAIM -> RenameClaimPayload(buf.method_19772(), buf.method_19772())
                    C2SClaimAction.ADD_MEMBER -> AddClaimMemberPayload(
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_19772()
                    )
                    C2SClaimAction.REMOVE_MEMBER -> RemoveClaimMemberPayload(buf.method_19772(), buf.method_19772())
                    C2SClaimAction.BAN_MEMBER -> BanClaimMemberPayload(buf.method_19772(), buf.method_19772())
                    C2SClaimAction.SET_MEMBER_RANK -> SetClaimMemberRankPayload(
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_19772()
                    )
                    C2SClaimAction.TOGGLE_SETTING -> ToggleClaimSettingPayload(
                        buf.method_19772(),
                        buf.method_19772()
                    )
                    C2SClaimAction.TOGGLE_PERMISSION -> ToggleClaimPermissionPayload(
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_19772()
                    )
                    C2SClaimAction.VISUALIZE_CLAIM -> VisualizeClaimPayload(buf.method_19772())
                    C2SClaimAction.TELEPORT_CLAIM -> TeleportClaimPayload(buf.method_19772())
                    C2SClaimAction.SET_CLAIM_SPAWN -> SetClaimSpawnPayload(buf.method_19772())
                    C2SClaimAction.TRANSFER_CLAIM_TO_CLAN -> TransferClaimToClanPayload(buf.method_19772())
                    // The arguments are read left to right as parentClaimId, minX, minZ, maxX,
                    // maxZ and name, mirroring the encoder.
                    C2SClaimAction.CREATE_SUBDIVISION -> CreateSubdivisionPayload(
                        buf.method_19772(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.method_19772()
                    )
                    C2SClaimAction.RESIZE_CLAIM -> ResizeClaimPayload(
                        buf.method_19772(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt()
                    )
                    C2SClaimAction.TRANSFER_CLAIM_OWNER -> TransferClaimOwnerPayload(
                        buf.method_19772(),
                        buf.method_19772()
                    )
                    // This when is the decoder's result, so it must cover every C2SClaimAction
                    // constant. A new constant without a branch here stops compilation.
                    C2SClaimAction.ADMIN_SEARCH_CLAIMS -> AdminSearchClaimsPayload(buf.method_19772())
                }
            }
        )
    }
}
