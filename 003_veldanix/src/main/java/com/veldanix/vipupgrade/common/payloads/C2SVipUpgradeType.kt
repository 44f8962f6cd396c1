/*
 * Tag written ahead of each client request to pick its decoder.
 */
package com.veldanix.vipupgrade.common.payloads

enum class C2SVipUpgradeType {
    OPEN_MENU,
    SELECT_ORIGIN,
    SELECT_TARGET,
    CONFIRM,
    BACK,
    CANCEL
}
