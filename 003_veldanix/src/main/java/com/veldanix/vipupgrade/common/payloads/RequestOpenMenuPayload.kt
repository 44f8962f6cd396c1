/*
 * Single-field payload whose codec writes protocolVersion with method_53002 and reads it back with
 * readInt into a new RequestOpenMenuPayload.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * C2S -> 请求打开菜单
 *
 * @param protocolVersion 协议版本
 */
data class RequestOpenMenuPayload(
    val protocolVersion: Int
) : C2SVipUpgradePayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, RequestOpenMenuPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_53002(value.protocolVersion)
                },
                { buf ->
                    val protocolVersion = buf.readInt()
                    RequestOpenMenuPayload(protocolVersion)
                }
            )
    }
}
