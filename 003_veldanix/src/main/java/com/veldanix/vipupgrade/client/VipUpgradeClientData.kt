/*
 * Holds the client's state for one VIP upgrade session as one object of mutable fields, written by
 * the VipUpgradeClient receiver as each payload arrives. @Volatile makes each single write visible
 * to other threads, but a payload's fields are written one at a time, not as a group.
 */
package com.veldanix.vipupgrade.client

import com.veldanix.vipupgrade.common.payloads.OwnedVipDto
import com.veldanix.vipupgrade.common.payloads.UpgradeOptionDto
import com.veldanix.vipupgrade.common.payloads.VipType

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799

/**
 * Estado compartilhado entre telas — preenchido pelo processamento de payloads.
 * Single-source-of-truth da sessão de upgrade ativa do cliente.
 */
@Environment(EnvType.CLIENT)
object VipUpgradeClientData {
    @Volatile var sessionId: String = ""
    @Volatile var tokenBalance: Long = 0
    /**
     * This default is used until a payload supplies tokenName, and reset leaves the last value in
     * place.
     */
    @Volatile var tokenName: String = "tokensvip"
    @Volatile var siteUrl: String = ""

    @Volatile var ownedVips: List<OwnedVipDto> = emptyList()

    @Volatile var originVipId: String = ""
    @Volatile var originDisplay: String = ""
    @Volatile var originType: VipType = VipType.MENSAL

    @Volatile var options: List<UpgradeOptionDto> = emptyList()

    @Volatile var confirmNonce: String = ""
    @Volatile var confirmTargetId: String = ""
    @Volatile var confirmTargetDisplay: String = ""
    @Volatile var confirmTargetType: VipType = VipType.MENSAL
    @Volatile var confirmCost: Long = 0
    @Volatile var confirmBalanceNow: Long = 0
    @Volatile var confirmBalanceAfter: Long = 0
    @Volatile var confirmTargetIcon: class_1799 = class_1799.field_8037

    @Volatile var lastResultSuccess: Boolean = false
    @Volatile var lastResultMessage: String? = null

    /**
     * Clears only the ids, lists, nonce and result message; balances, token name and the remaining
     * origin and confirm fields keep their last values, so a later result still reads the old
     * confirmCost.
     */
    fun reset() {
        sessionId = ""
        ownedVips = emptyList()
        options = emptyList()
        originVipId = ""
        confirmNonce = ""
        lastResultMessage = null
    }
}
