/*
 * Turns every server-to-client payload of the VIP upgrade flow into client state and a screen
 * change. Each branch copies the payload's fields into VipUpgradeClientData before opening its
 * screen, so that screen starts with the values for its own step. A close payload or a successful
 * result ends the session by closing the screen and calling reset, while a failed result leaves
 * the session open.
 */
package com.veldanix.vipupgrade.client

import com.veldanix.vipupgrade.common.payloads.CloseVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.OpenConfirmScreenPayload
import com.veldanix.vipupgrade.common.payloads.OpenOriginScreenPayload
import com.veldanix.vipupgrade.common.payloads.OpenTargetScreenPayload
import com.veldanix.vipupgrade.common.payloads.S2CVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.VipUpgradeResultPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561

@Environment(EnvType.CLIENT)
class VipUpgradeClient : ClientModInitializer {

    override fun onInitializeClient() {
        // Receptor único — despacha pelo tipo do payload concreto.
        ClientPlayNetworking.registerGlobalReceiver(S2CVipUpgradePayload.ID) { payload, ctx ->
            val mc = ctx.client()
            // All screen changes and writes to the shared object go through mc.execute rather than
            // running directly inside the receiver callback.
            mc.execute {
                when (payload) {
                    is OpenOriginScreenPayload -> {
                        VipUpgradeClientData.sessionId = payload.sessionId
                        VipUpgradeClientData.tokenBalance = payload.tokenBalance
                        VipUpgradeClientData.tokenName = payload.tokenName
                        VipUpgradeClientData.siteUrl = payload.siteUrl
                        VipUpgradeClientData.ownedVips = payload.ownedVips
                        // Clearing the result message stops text from an earlier attempt from
                        // showing on the new screen; the other two open branches do the same.
                        VipUpgradeClientData.lastResultMessage = null
                        mc.method_1507(VipUpgradeChooseOriginScreen())
                    }

                    is OpenTargetScreenPayload -> {
                        VipUpgradeClientData.sessionId = payload.sessionId
                        VipUpgradeClientData.tokenBalance = payload.tokenBalance
                        VipUpgradeClientData.tokenName = payload.tokenName
                        VipUpgradeClientData.originVipId = payload.originVipId
                        VipUpgradeClientData.originDisplay = payload.originDisplay
                        VipUpgradeClientData.originType = payload.originType
                        VipUpgradeClientData.options = payload.options
                        VipUpgradeClientData.lastResultMessage = null
                        mc.method_1507(VipUpgradeChooseTargetScreen())
                    }

                    is OpenConfirmScreenPayload -> {
                        // The cost stored here is read again by the result branch, which uses it
                        // to work out the balance left after the upgrade.
                        VipUpgradeClientData.sessionId = payload.sessionId
                        VipUpgradeClientData.confirmNonce = payload.nonce
                        VipUpgradeClientData.tokenName = payload.tokenName
                        VipUpgradeClientData.originVipId = payload.originVipId
                        VipUpgradeClientData.originDisplay = payload.originDisplay
                        VipUpgradeClientData.confirmTargetId = payload.targetVipId
                        VipUpgradeClientData.confirmTargetDisplay = payload.targetDisplay
                        VipUpgradeClientData.confirmTargetType = payload.targetType
                        VipUpgradeClientData.confirmCost = payload.cost
                        VipUpgradeClientData.confirmBalanceNow = payload.balanceNow
                        VipUpgradeClientData.confirmBalanceAfter = payload.balanceAfter
                        VipUpgradeClientData.confirmTargetIcon = payload.targetIcon
                        VipUpgradeClientData.lastResultMessage = null
                        mc.method_1507(VipUpgradeConfirmScreen())
                    }

                    is VipUpgradeResultPayload -> {
                        VipUpgradeClientData.lastResultSuccess = payload.success
                        VipUpgradeClientData.lastResultMessage = payload.message
                        VipUpgradeClientData.tokenBalance = payload.newBalance
                        VipUpgradeClientData.confirmBalanceNow = payload.newBalance
                        // Uses the cost kept from the last confirm payload: newBalance 500 with
                        // confirmCost 120 gives 380, and if no confirm payload has arrived the
                        // cost is 0, so both figures match.
                        VipUpgradeClientData.confirmBalanceAfter = payload.newBalance - VipUpgradeClientData.confirmCost
                        // On success the message goes to chat, then the screen closes, then state
                        // is reset; the balance fields written above keep their values because
                        // reset does not clear them.
                        if (payload.success) {
                            mc.field_1724?.method_7353(class_2561.method_43470(payload.message), false)
                            mc.method_1507(null)
                            VipUpgradeClientData.reset()
                        } else {
                            // Erro: repassa à tela de confirmação se aberta; senão, avisa no chat.
                            (mc.field_1755 as? VipUpgradeConfirmScreen)?.let {
                                it.onResult(payload.message)
                            } ?: mc.field_1724?.method_7353(class_2561.method_43470(payload.message), false)
                        }
                    }

                    is CloseVipUpgradePayload -> {
                        // An empty message closes silently; otherwise the message is shown in chat
                        // before the screen closes and state is reset.
                        if (payload.message.isNotEmpty()) {
                            mc.field_1724?.method_7353(class_2561.method_43470(payload.message), false)
                        }
                        mc.method_1507(null)
                        VipUpgradeClientData.reset()
                    }
                }
            }
        }
    }
}
