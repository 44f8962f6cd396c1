/*
 * Marker object with no fields, so every request it sends is identical.
 */
package com.veldanix.blockhunt.common.payloads

object BlockHuntRequestPropMenuPayload : C2SBlockHuntPayload
