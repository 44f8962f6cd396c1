/*
 * Singleton C2SClanPayload with no fields; only its type carries meaning.
 */
package com.veldanix.clan.common.payloads

object DisbandClanPayload : C2SClanPayload
