/*
 * Carries a list of ClanInviteEntry values as an S2CClanPayload; DIRECT_CODEC encodes only that
 * list and rebuilds the payload through the constructor.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncClanInvitesPayload(
    val invites: List<ClanInviteEntry>
) : S2CClanPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncClanInvitesPayload> = class_9139.method_56434(
            ClanInviteEntry.CODEC.method_56433(class_9135.method_56363()),
            SyncClanInvitesPayload::invites,
            ::SyncClanInvitesPayload
        )
    }
}
