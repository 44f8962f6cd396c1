/*
 * Turns each clan action or query from the client into one payload object and sends it to the
 * server with ClientPlayNetworking. Every method is a single send with no checks, no local state
 * and no wait for an answer, so any reply from the server arrives separately. Methods without
 * parameters send a shared singleton payload, while the others wrap their arguments in a new
 * payload instance.
 */
package com.veldanix.clan.client

import com.veldanix.clan.common.payloads.AcceptInvitePayload
import com.veldanix.clan.common.payloads.BuyClanBoosterPayload
import com.veldanix.clan.common.payloads.CreateClanPayload
import com.veldanix.clan.common.payloads.DeclineInvitePayload
import com.veldanix.clan.common.payloads.DemoteMemberPayload
import com.veldanix.clan.common.payloads.DisbandClanPayload
import com.veldanix.clan.common.payloads.InvitePlayerPayload
import com.veldanix.clan.common.payloads.KickMemberPayload
import com.veldanix.clan.common.payloads.LeaveClanPayload
import com.veldanix.clan.common.payloads.PromoteMemberPayload
import com.veldanix.clan.common.payloads.RenameClanPayload
import com.veldanix.clan.common.payloads.RequestClanInvitesPayload
import com.veldanix.clan.common.payloads.RequestClanLeaderboardPayload
import com.veldanix.clan.common.payloads.RequestClanSyncPayload
import com.veldanix.clan.common.payloads.RequestPlayerNamesPayload
import com.veldanix.clan.common.payloads.SetTagColorPayload
import com.veldanix.clan.common.payloads.TransferOwnershipPayload
import com.veldanix.clan.common.payloads.UpgradeClanPayload

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * Sends the client's clan actions and requests to the server.
 */
@Environment(EnvType.CLIENT)
object ClanNetworking {

    /**
     * Asks the server for fresh clan data; calling it repeatedly simply sends one request per
     * call.
     */
    fun requestDataSync() {
        ClientPlayNetworking.send(RequestClanSyncPayload)
    }

    fun requestPlayerNames() {
        ClientPlayNetworking.send(RequestPlayerNamesPayload)
    }

    fun requestLeaderboard() {
        ClientPlayNetworking.send(RequestClanLeaderboardPayload)
    }

    fun requestInvites() {
        ClientPlayNetworking.send(RequestClanInvitesPayload)
    }

    /**
     * Name and tag go out exactly as typed, so empty or overlong values are not rejected here.
     */
    fun createClan(name: String, tag: String) {
        ClientPlayNetworking.send(CreateClanPayload(name, tag))
    }

    /**
     * Invites target a player by name, whereas kick, promote, demote and transfer below target
     * members by UUID.
     */
    fun invitePlayer(name: String) {
        ClientPlayNetworking.send(InvitePlayerPayload(name))
    }

    fun kickMember(uuid: UUID) {
        ClientPlayNetworking.send(KickMemberPayload(uuid))
    }

    fun leaveClan() {
        ClientPlayNetworking.send(LeaveClanPayload)
    }

    fun disbandClan() {
        ClientPlayNetworking.send(DisbandClanPayload)
    }

    fun promoteMember(uuid: UUID) {
        ClientPlayNetworking.send(PromoteMemberPayload(uuid))
    }

    fun demoteMember(uuid: UUID) {
        ClientPlayNetworking.send(DemoteMemberPayload(uuid))
    }

    fun transferOwnership(uuid: UUID) {
        ClientPlayNetworking.send(TransferOwnershipPayload(uuid))
    }

    fun upgradeClan() {
        ClientPlayNetworking.send(UpgradeClanPayload)
    }

    /**
     * The color stays a raw string; nothing here parses or checks its format.
     */
    fun setTagColor(color: String) {
        ClientPlayNetworking.send(SetTagColorPayload(color))
    }

    fun renameClan(newName: String) {
        ClientPlayNetworking.send(RenameClanPayload(newName))
    }

    /**
     * The same clanId string identifies the invite for accepting here and for declining below.
     */
    fun acceptInvite(clanId: String) {
        ClientPlayNetworking.send(AcceptInvitePayload(clanId))
    }

    fun declineInvite(clanId: String) {
        ClientPlayNetworking.send(DeclineInvitePayload(clanId))
    }

    /**
     * The booster key is forwarded unchanged; nothing here checks it against known boosters.
     */
    fun buyClanBooster(boosterKey: String) {
        ClientPlayNetworking.send(BuyClanBoosterPayload(boosterKey))
    }
}
