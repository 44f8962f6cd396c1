/*
 * A C2SClanPayload singleton with no fields; its type alone is the message.
 */
package com.veldanix.clan.common.payloads

object RequestClanInvitesPayload : C2SClanPayload
