/*
 * Receives every server-to-client daycare payload on one global receiver and handles it inside
 * context.client().execute, so DaycareClientData and DaycareScreen are only changed there. An open
 * payload stores its data and creates a DaycareScreen unless field_1755 already holds one. A sync
 * payload stores its data and refreshes a screen that is already open. An action result reaches
 * only an open DaycareScreen; otherwise it is dropped.
 */
package com.veldanix.daycare.client

import com.veldanix.daycare.common.payload.DaycareActionResultPayload
import com.veldanix.daycare.common.payload.OpenDaycareScreenPayload
import com.veldanix.daycare.common.payload.S2CDaycarePayload
import com.veldanix.daycare.common.payload.SyncDaycareDataPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class DaycareClient : ClientModInitializer {

    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(S2CDaycarePayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is OpenDaycareScreenPayload -> {
                        DaycareClientData.update(payload.data)
                        // Data is stored first, so a DaycareScreen built here can already read it
                        // from DaycareClientData.
                        if (context.client().field_1755 !is DaycareScreen) {
                            context.client().method_1507(DaycareScreen())
                        }
                    }
                    is SyncDaycareDataPayload -> {
                        // No screen is opened here: if field_1755 is not a DaycareScreen, the data
                        // is only kept for later.
                        DaycareClientData.update(payload)
                        (context.client().field_1755 as? DaycareScreen)?.refreshData()
                    }
                    is DaycareActionResultPayload -> {
                        (context.client().field_1755 as? DaycareScreen)
                            ?.handleActionResult(payload.success, payload.message)
                    }
                }
            }
        }
    }
}
