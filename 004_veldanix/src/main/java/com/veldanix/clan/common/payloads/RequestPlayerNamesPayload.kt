/*
 * A singleton C2SClanPayload with no fields, carrying nothing beyond its type.
 */
package com.veldanix.clan.common.payloads

object RequestPlayerNamesPayload : C2SClanPayload
