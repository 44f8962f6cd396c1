package com.veldanix.daycare.common.payload

/**
 * Tags that C2SDaycarePayload's codec writes and reads, so both sides must use the same constants.
 */
enum class C2SDaycareType {
    REQUEST_SYNC,
    DEPOSIT,
    WITHDRAW,
    RETRIEVE
}
