/*
 * Keys of the six stats the EV center works with.
 */
package com.veldanix.evcenter.common.payload

val STATS = listOf("hp", "attack", "defence", "special_attack", "special_defence", "speed")
