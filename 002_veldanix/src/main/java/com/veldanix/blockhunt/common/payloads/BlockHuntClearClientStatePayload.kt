/*
 * A field-less singleton S2CBlockHuntPayload, so every reference is the same object.
 */
package com.veldanix.blockhunt.common.payloads

object BlockHuntClearClientStatePayload : S2CBlockHuntPayload
