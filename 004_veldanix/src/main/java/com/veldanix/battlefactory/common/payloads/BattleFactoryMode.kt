/*
 * Run modes. fromString matches names ignoring case, so "infinite" gives INFINITE, and any
 * unmatched text gives NORMAL.
 */
package com.veldanix.battlefactory.common.payloads

enum class BattleFactoryMode {
    NORMAL,
    INFINITE,
    SPEEDRUNNER,
    ;

    companion object {
        fun fromString(s: String): BattleFactoryMode = entries.find { it.name.equals(s, ignoreCase = true) } ?: NORMAL
    }
}
