/*
 * Lists the VIP types an upgrade option can carry in UpgradeOptionDto.
 */
package com.veldanix.vipupgrade.common.payloads

enum class VipType {
    MENSAL,
    TRIMESTRAL,
    PERMANENTE
}
