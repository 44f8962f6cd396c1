/*
 * Names each kind of client-to-server action; it is visible only inside this module.
 */
package com.veldanix.blockhunt.common.payloads

internal enum class C2SActionType { CLIENT_READY, REQUEST_PROP_MENU, SELECT_PROP, USE_TAUNT, USE_SCANNER, REQUEST_SPECTATOR_TARGET, CLIENT_SETTINGS }
