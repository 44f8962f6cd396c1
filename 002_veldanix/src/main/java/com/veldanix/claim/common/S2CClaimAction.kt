/*
 * Server-to-client claim message kinds; declaration order fixes each entry's ordinal value.
 */
package com.veldanix.claim.common

enum class S2CClaimAction {
    OPEN_SCREEN,
    ACTION_RESULT,
    SYNC_CHUNK_MAP,
    SYNC_CLAIM_DETAIL
}
