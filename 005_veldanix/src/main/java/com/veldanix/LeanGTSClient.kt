/*
 * Client-side entrypoint object whose initializer is empty, so nothing is set up on the client
 * here.
 */
package com.veldanix

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object LeanGTSClient : ClientModInitializer {
    override fun onInitializeClient() {
    }
}
