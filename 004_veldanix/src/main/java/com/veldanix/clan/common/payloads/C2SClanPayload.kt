/*
 * Client-to-server clan requests share one payload id and are carried by one codec. Encoding
 * switches on the concrete subtype: it passes the matching C2SActionType constant to
 * buf.method_10817, then the subtype's DIRECT_CODEC writes its fields, if it has any. Decoding
 * reads a C2SActionType back through buf.method_10818 and picks the subtype from it. Fieldless
 * requests come back as shared singleton objects. The encode and decode branches must stay paired
 * constant for constant, or the bytes after the tag are read as the wrong fields.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Being sealed, all subtypes are known here. The decoder's when is an expression over
 * C2SActionType, so each new constant needs a decode branch before it compiles. Each new subtype
 * also needs a matching encode branch.
 */
sealed interface C2SClanPayload : class_8710 {
    /**
     * Every subtype returns this one ID. The receiver therefore tells requests apart by the
     * leading action type, not by the payload id.
     */
    override fun method_56479(): class_8710.class_9154<out C2SClanPayload> = ID

    companion object {
        /**
         * Both sides must pair this id ("leanclan", "clan_c2s") with CODEC, or the other side
         * cannot match incoming payloads to it.
         */
        val ID = class_8710.class_9154<C2SClanPayload>(class_2960.method_60655("leanclan", "clan_c2s"))

        // Each payload is written as its action type followed by its own fields, if any.
        val CODEC: class_9139<class_9129, C2SClanPayload> = class_9139.method_56438(
            { payload, buf ->
                when (payload) {
                    is RequestClanSyncPayload -> {
                        // Request payloads without fields write only the tag. The decoder hands
                        // back the same object, so nothing else is read for them.
                        buf.method_10817(C2SActionType.REQUEST_SYNC)
                    }
                    is RequestPlayerNamesPayload -> {
                        buf.method_10817(C2SActionType.REQUEST_PLAYER_NAMES)
                    }
                    is RequestClanLeaderboardPayload -> {
                        buf.method_10817(C2SActionType.REQUEST_LEADERBOARD)
                    }
                    is RequestClanInvitesPayload -> {
                        buf.method_10817(C2SActionType.REQUEST_INVITES)
                    }
                    is CreateClanPayload -> {
                        buf.method_10817(C2SActionType.CREATE_CLAN)
                        // The fields go right after the tag. CREATE_CLAN decoding must call this
                        // same DIRECT_CODEC, so the bytes it reads are the ones written here.
                        CreateClanPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is InvitePlayerPayload -> {
                        buf.method_10817(C2SActionType.INVITE_PLAYER)
                        InvitePlayerPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is KickMemberPayload -> {
                        buf.method_10817(C2SActionType.KICK_MEMBER)
                        KickMemberPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is LeaveClanPayload -> {
                        buf.method_10817(C2SActionType.LEAVE_CLAN)
                    }
                    is DisbandClanPayload -> {
                        buf.method_10817(C2SActionType.DISBAND_CLAN)
                    }
                    is PromoteMemberPayload -> {
                        buf.method_10817(C2SActionType.PROMOTE_MEMBER)
                        PromoteMemberPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is DemoteMemberPayload -> {
                        buf.method_10817(C2SActionType.DEMOTE_MEMBER)
                        DemoteMemberPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is TransferOwnershipPayload -> {
                        buf.method_10817(C2SActionType.TRANSFER_OWNERSHIP)
                        TransferOwnershipPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is UpgradeClanPayload -> {
                        // UpgradeClanPayload writes no fields. Its decode branch returns the
                        // object without reading further.
                        buf.method_10817(C2SActionType.UPGRADE_CLAN)
                    }
                    is SetTagColorPayload -> {
                        buf.method_10817(C2SActionType.SET_TAG_COLOR)
                        SetTagColorPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is RenameClanPayload -> {
                        buf.method_10817(C2SActionType.RENAME_CLAN)
                        RenameClanPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is AcceptInvitePayload -> {
                        buf.method_10817(C2SActionType.ACCEPT_INVITE)
                        AcceptInvitePayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is DeclineInvitePayload -> {
                        buf.method_10817(C2SActionType.DECLINE_INVITE)
                        DeclineInvitePayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is BuyClanBoosterPayload -> {
                        buf.method_10817(C2SActionType.BUY_CLAN_BOOSTER)
                        BuyClanBoosterPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                val type = buf.method_10818(C2SActionType::class.java)
                // The tag alone chooses how much of the buffer is consumed. For example,
                // INVITE_PLAYER hands the remaining bytes to InvitePlayerPayload.DIRECT_CODEC,
                // while LEAVE_CLAN reads nothing more.
                when (type) {
                    C2SActionType.REQUEST_SYNC -> RequestClanSyncPayload
                    C2SActionType.REQUEST_PLAYER_NAMES -> RequestPlayerNamesPayload
                    C2SActionType.REQUEST_LEADERBOARD -> RequestClanLeaderboardPayload
                    C2SActionType.REQUEST_INVITES -> RequestClanInvitesPayload
                    C2SActionType.CREATE_CLAN -> CreateClanPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.INVITE_PLAYER -> InvitePlayerPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.KICK_MEMBER -> KickMemberPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.LEAVE_CLAN -> LeaveClanPayload
                    C2SActionType.DISBAND_CLAN -> DisbandClanPayload
                    C2SActionType.PROMOTE_MEMBER -> PromoteMemberPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.DEMOTE_MEMBER -> DemoteMemberPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.TRANSFER_OWNERSHIP -> TransferOwnershipPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.UPGRADE_CLAN -> UpgradeClanPayload
                    C2SActionType.SET_TAG_COLOR -> SetTagColorPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.RENAME_CLAN -> RenameClanPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.ACCEPT_INVITE -> AcceptInvitePayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.DECLINE_INVITE -> DeclineInvitePayload.DIRECT_CODEC.decode(buf)
                    // Any change to a subtype's DIRECT_CODEC field layout affects both its encode
                    // branch and this decode branch together.
                    C2SActionType.BUY_CLAN_BOOSTER -> BuyClanBoosterPayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
