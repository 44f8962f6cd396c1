/*
 * Carries the data for the target-selection screen in one payload: the session, the token balance
 * and name, the VIP being upgraded from, and the list of upgrade options. DIRECT_CODEC pairs an
 * encoder lambda with a decoder lambda. The encoder writes the seven properties in declaration
 * order. The decoder reads them back in that same order and rebuilds the data class. The option
 * list goes through a list codec built from UpgradeOptionDto.CODEC.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * S2C -> 打开目标选择屏幕
 *
 * @param sessionId 会话 ID
 * @param tokenBalance Token 余额
 * @param tokenName Token 名称
 * @param originVipId 原始 VIP ID
 * @param originDisplay 原始 VIP 显示名
 * @param originType 原始 VIP 类型
 * @param options 可用升级目标列表
 */
data class OpenTargetScreenPayload(
    val sessionId: String,
    val tokenBalance: Long,
    val tokenName: String,
    val originVipId: String,
    val originDisplay: String,
    val originType: VipType,
    val options: List<UpgradeOptionDto>,
) : S2CVipUpgradePayload {
    companion object {
        /**
         * Fields carry no tags, so only their position matches each write to its read. Adding,
         * removing or reordering a property means changing both lambdas the same way.
         */
        val DIRECT_CODEC: class_9139<class_9129, OpenTargetScreenPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.sessionId)
                    buf.method_52974(value.tokenBalance)
                    buf.method_10814(value.tokenName)
                    buf.method_10814(value.originVipId)
                    buf.method_10814(value.originDisplay)
                    buf.method_10817(value.originType)
                    UpgradeOptionDto.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.options)
                },
                { buf ->
                    val sessionId = buf.method_19772()
                    val tokenBalance = buf.readLong()
                    val tokenName = buf.method_19772()
                    val originVipId = buf.method_19772()
                    val originDisplay = buf.method_19772()
                    val originType = buf.method_10818(VipType::class.java)
                    // This is the same composed list codec that the encoder uses, so each option
                    // round-trips in UpgradeOptionDto.CODEC's element format.
                    val options = UpgradeOptionDto.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    OpenTargetScreenPayload(
                        sessionId,
                        tokenBalance,
                        tokenName,
                        originVipId,
                        originDisplay,
                        originType,
                        options,
                    )
                }
            )
    }
}
