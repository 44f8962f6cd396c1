/*
 * Client-to-server signal with no fields, asking to use the scanner.
 */
package com.veldanix.blockhunt.common.payloads

object BlockHuntUseScannerPayload : C2SBlockHuntPayload
