/*
 * Tags that choose which payload codec S2CDaycarePayload uses to decode a message.
 */
package com.veldanix.daycare.common.payload

internal enum class S2CDaycareType {
    OPEN_SCREEN,
    SYNC_DATA,
    ACTION_RESULT
}
