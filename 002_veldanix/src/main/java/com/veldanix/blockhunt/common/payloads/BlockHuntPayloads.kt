/*
 * Shared protocol constants: a version number, capability bit flags and a UUID buffer codec.
 */
package com.veldanix.blockhunt.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

const val BLOCK_HUNT_PROTOCOL_VERSION: Int = 2

/**
 * Each capability is a distinct bit (1, 2, 4, 8), so they combine into one Int mask.
 */
const val BLOCK_HUNT_CAP_RENDER_PROP: Int = 1 shl 0

const val BLOCK_HUNT_CAP_HUD: Int = 1 shl 1

const val BLOCK_HUNT_CAP_PROP_MENU: Int = 1 shl 2

const val BLOCK_HUNT_CAP_SPECTATOR_UI: Int = 1 shl 3

val UUID_CODEC: class_9139<class_9129, UUID> =
    class_9139.method_56438({ value, buf -> buf.method_10797(value) }, { buf -> buf.method_10790() })
