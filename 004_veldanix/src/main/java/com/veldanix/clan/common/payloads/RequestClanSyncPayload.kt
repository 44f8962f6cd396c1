/*
 * A field-less singleton C2SClanPayload; only its type is sent, with no data.
 */
package com.veldanix.clan.common.payloads

object RequestClanSyncPayload : C2SClanPayload
