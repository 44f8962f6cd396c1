/*
 * Holds process-wide, mutable client state for BlockHunt: the latest values received from the
 * server plus millisecond timestamps of recent events. The fields are plain vars with no locking.
 * clear() restores the defaults of every field except the three protocol fields.
 */
package com.veldanix.blockhunt.client

import com.veldanix.blockhunt.common.payloads.BlockHuntClientProtocolDto
import com.veldanix.blockhunt.common.payloads.BlockHuntHitFeedbackType
import com.veldanix.blockhunt.common.payloads.BlockHuntHudDto
import com.veldanix.blockhunt.common.payloads.BlockHuntPhase
import com.veldanix.blockhunt.common.payloads.BlockHuntPropCategoryDto
import com.veldanix.blockhunt.common.payloads.BlockHuntPropDto
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateDto
import com.veldanix.blockhunt.common.payloads.BlockHuntScannerHintDto
import com.veldanix.blockhunt.common.payloads.BlockHuntSpectatorPlayerDto

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object BlockHuntClientData {
    var protocol: BlockHuntClientProtocolDto? = null
    var protocolAccepted: Boolean = false
    var protocolMessage: String = ""
    var hud: BlockHuntHudDto? = null
    var categories: List<BlockHuntPropCategoryDto> = emptyList()
    var propsOptions: List<BlockHuntPropDto> = emptyList()
    /**
     * An empty string means no prop is chosen, and clear() restores this value.
     */
    var currentProp: String = ""
    var arenaName: String = "default"
    var hidingSecondsRemaining: Int = 0
    var phase: BlockHuntPhase = BlockHuntPhase.IDLE
    var lastHitMessage: String = ""
    var lastHitType: BlockHuntHitFeedbackType = BlockHuntHitFeedbackType.MISS
    /**
     * Event-time fields hold currentTimeMillis values, and 0L means the event has not occurred
     * since the last clear.
     */
    var lastHitAt: Long = 0L
    var aimMessage: String = ""
    /**
     * Unlike the other time fields, aimUntil is an expiry moment, not the time of an event.
     */
    var aimUntil: Long = 0L
    var tauntMessage: String = ""
    var tauntAt: Long = 0L
    var scannerHint: BlockHuntScannerHintDto? = null
    var scannerAt: Long = 0L
    var propSelectedAt: Long = 0L
    var solidifyChangedAt: Long = 0L
    var roleChangedAt: Long = 0L
    /**
     * clear() resets this to true, so the info screen shows again at the next menu opening.
     */
    var showInfoOnce: Boolean = true
    var spectatorPlayers: List<BlockHuntSpectatorPlayerDto> = emptyList()
    /**
     * This is an insertion-ordered map keyed by UUID. Because it is a val, clear() empties it in
     * place instead of replacing it, so held references stay valid.
     */
    val props: MutableMap<UUID, BlockHuntPropStateDto> = linkedMapOf()

    /**
     * protocol, protocolAccepted and protocolMessage are not touched here and keep their last
     * values.
     */
    fun clear() {
        hud = null
        categories = emptyList()
        propsOptions = emptyList()
        currentProp = ""
        arenaName = "default"
        hidingSecondsRemaining = 0
        phase = BlockHuntPhase.IDLE
        lastHitMessage = ""
        lastHitType = BlockHuntHitFeedbackType.MISS
        lastHitAt = 0L
        aimMessage = ""
        aimUntil = 0L
        tauntMessage = ""
        tauntAt = 0L
        scannerHint = null
        scannerAt = 0L
        propSelectedAt = 0L
        solidifyChangedAt = 0L
        roleChangedAt = 0L
        showInfoOnce = true
        spectatorPlayers = emptyList()
        props.clear()
    }
}
