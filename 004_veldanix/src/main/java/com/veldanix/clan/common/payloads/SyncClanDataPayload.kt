/*
 * Carries one snapshot of a player's clan state as an S2CClanPayload. The state covers the clan's
 * id, name and tag strings, the upgrade and capacity counts, the member list, the owner and own
 * UUIDs, the own role, and two Long amounts. DIRECT_CODEC writes these fields as one flat sequence
 * in a fixed order.
 */
package com.veldanix.clan.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncClanDataPayload(
    val hasClan: Boolean,
    val clanId: String,
    val clanName: String,
    val clanTag: String,
    val clanTagColor: String,
    val upgrade: Int,
    val capacity: Int,
    val members: List<ClanMemberEntry>,
    val ownerUuid: UUID,
    val selfUuid: UUID,
    val selfRole: String,
    val goldBalance: Long,
    val nextUpgradeCost: Long
) : S2CClanPayload {
    companion object {
        /**
         * The encoder and decoder must stay in step, because the decoder reads each field in
         * exactly the order the encoder writes it. Adding, removing or moving a field means
         * changing both lambdas.
         */
        val DIRECT_CODEC: class_9139<class_9129, SyncClanDataPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_52964(value.hasClan)
                buf.method_10814(value.clanId)
                buf.method_10814(value.clanName)
                buf.method_10814(value.clanTag)
                buf.method_10814(value.clanTagColor)
                buf.method_53002(value.upgrade)
                buf.method_53002(value.capacity)
                // The member list codec is built from ClanMemberEntry.CODEC here and again in the
                // decoder, so both sides must wrap it the same way.
                ClanMemberEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.members)
                buf.method_10797(value.ownerUuid)
                buf.method_10797(value.selfUuid)
                buf.method_10814(value.selfRole)
                buf.method_52974(value.goldBalance)
                buf.method_52974(value.nextUpgradeCost)
            },
            { buf ->
                SyncClanDataPayload(
                    hasClan = buf.readBoolean(),
                    clanId = buf.method_19772(),
                    clanName = buf.method_19772(),
                    clanTag = buf.method_19772(),
                    clanTagColor = buf.method_19772(),
                    upgrade = buf.readInt(),
                    capacity = buf.readInt(),
                    members = ClanMemberEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                    ownerUuid = buf.method_10790(),
                    selfUuid = buf.method_10790(),
                    selfRole = buf.method_19772(),
                    goldBalance = buf.readLong(),
                    nextUpgradeCost = buf.readLong()
                )
            }
        )
    }
}
