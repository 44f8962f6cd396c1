/*
 * Keeps the latest clan state in mutable singleton fields. updateFromSync overwrites the clan
 * fields from a full sync, while invites, the leaderboard, player names and action results are set
 * on their own, the first two along with load times. The stale checks compare those times against
 * a TTL given by the caller. reset restores the defaults of the clan, invite, leaderboard and name
 * fields.
 */
package com.veldanix.clan.client

import com.veldanix.clan.common.payloads.ClanInviteEntry
import com.veldanix.clan.common.payloads.ClanLeaderboardEntry
import com.veldanix.clan.common.payloads.ClanMemberEntry
import com.veldanix.clan.common.payloads.SyncClanDataPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID

/**
 * Client-side cache of clan data received from the server.
 */
@Environment(EnvType.CLIENT)
object ClanClientData {
    var hasClan = false
    var clanId = ""
    var clanName = ""
    var clanTag = ""
    var clanTagColor = "<yellow>"
    var upgrade = 0
    var capacity = 4
    var members = emptyList<ClanMemberEntry>()
    var ownerUuid: UUID = ZERO_UUID
    var selfUuid: UUID = ZERO_UUID
    var selfRole = ""
    var goldBalance = 0L
    var nextUpgradeCost = 0L
    var pendingInvites = emptyList<ClanInviteEntry>()
    var invitesLoadedAt = 0L
    var leaderboard: List<ClanLeaderboardEntry> = emptyList()
    var leaderboardLoadedAt = 0L
    var allPlayerNames: List<String> = emptyList()
    var lastActionSuccess = false
    var lastActionMessage = ""
    var lastActionTimestamp = 0L

    /**
     * Copies only the clan fields and leaves invites, leaderboard, names and the action result
     * untouched, since those arrive in their own payloads.
     */
    fun updateFromSync(payload: SyncClanDataPayload) {
        hasClan = payload.hasClan
        clanId = payload.clanId
        clanName = payload.clanName
        clanTag = payload.clanTag
        clanTagColor = payload.clanTagColor
        upgrade = payload.upgrade
        capacity = payload.capacity
        members = payload.members
        ownerUuid = payload.ownerUuid
        selfUuid = payload.selfUuid
        selfRole = payload.selfRole
        goldBalance = payload.goldBalance
        nextUpgradeCost = payload.nextUpgradeCost
    }

    fun setActionResult(success: Boolean, message: String) {
        lastActionSuccess = success
        lastActionMessage = message
        lastActionTimestamp = System.currentTimeMillis()
    }

    /**
     * True when the leaderboard was never loaded (0) or is older than ttlMs. For example, if it
     * was loaded at 10_000 with ttlMs 30_000, it turns stale only once the clock exceeds 40_000.
     */
    fun isLeaderboardStale(ttlMs: Long): Boolean {
        return leaderboardLoadedAt == 0L || System.currentTimeMillis() - leaderboardLoadedAt > ttlMs
    }

    fun isInvitesStale(ttlMs: Long): Boolean {
        return invitesLoadedAt == 0L || System.currentTimeMillis() - invitesLoadedAt > ttlMs
    }

    /**
     * Without a clan this always returns false. INVITE_MEMBERS and KICK_MEMBERS allow OWNER or
     * ADMIN, the other listed permissions need OWNER, and any unlisted string is denied. Roles
     * must match exactly, so a differently cased role grants nothing.
     */
    fun hasPermission(permission: String): Boolean {
        if (!hasClan) return false
        return when (permission) {
            "INVITE_MEMBERS", "KICK_MEMBERS" -> selfRole == "OWNER" || selfRole == "ADMIN"
            "PROMOTE_MEMBERS", "DEMOTE_MEMBERS", "RENAME", "DISBAND", "UPGRADE_CLAN",
            "SET_TAG_COLOR", "TRANSFER_OWNERSHIP" -> selfRole == "OWNER"
            else -> false
        }
    }

    fun isOwner(): Boolean = hasClan && selfRole == "OWNER"

    fun reset() {
        hasClan = false
        clanId = ""
        clanName = ""
        clanTag = ""
        clanTagColor = "<yellow>"
        upgrade = 0
        capacity = 4
        members = emptyList()
        ownerUuid = ZERO_UUID
        selfUuid = ZERO_UUID
        selfRole = ""
        goldBalance = 0L
        nextUpgradeCost = 0L
        pendingInvites = emptyList()
        invitesLoadedAt = 0L
        leaderboard = emptyList()
        leaderboardLoadedAt = 0L
        allPlayerNames = emptyList()
    }

    /**
     * Each read builds a new UUID(0, 0), but UUID equality compares values, so comparisons against
     * the defaults of ownerUuid and selfUuid still hold.
     */
    private val ZERO_UUID: UUID
        get() = UUID(0L, 0L)
}
