/*
 * Client-to-server signal with no fields, asking to use the taunt.
 */
package com.veldanix.blockhunt.common.payloads

object BlockHuntUseTauntPayload : C2SBlockHuntPayload
