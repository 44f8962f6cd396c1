/*
 * Enumerates the tags that S2CVipUpgradePayload.CODEC writes ahead of each payload body.
 */
package com.veldanix.vipupgrade.common.payloads

internal enum class S2CVipUpgradeType {
    OPEN_ORIGIN,
    OPEN_TARGET,
    OPEN_CONFIRM,
    RESULT,
    CLOSE
}
