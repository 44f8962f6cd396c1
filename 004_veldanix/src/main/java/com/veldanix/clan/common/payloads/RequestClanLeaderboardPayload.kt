/*
 * A singleton C2SClanPayload with no fields, so the type carries everything.
 */
package com.veldanix.clan.common.payloads

object RequestClanLeaderboardPayload : C2SClanPayload
