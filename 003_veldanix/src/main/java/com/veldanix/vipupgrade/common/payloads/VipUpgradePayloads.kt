/*
 * Holds the shared protocol version number for the VIP upgrade payloads.
 */
package com.veldanix.vipupgrade.common.payloads

const val VIPUPGRADE_PROTOCOL_VERSION: Int = 1
