package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Kleiner Eintrag pro Chunk für die Karte.
 *
 * clanTag: Der Klan-Tag des Besitzers, oder leer, wenn keiner gesetzt ist.
 */
data class ChunkMapEntry(
    val chunkX: Int,
    val chunkZ: Int,
    val state: Int,
    val ownerName: String,
    val claimName: String,
    val claimId: String,
    val scope: String = "PERSONAL",
    val clanId: String = "",
    val clanName: String = "",
    val clanTag: String = ""
) {
    companion object {
        // State wird als einzelnes Byte übertragen statt als Int.
        val CODEC: class_9139<class_9129, ChunkMapEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_53002(v.chunkX)
                buf.method_53002(v.chunkZ)
                // State must fit in -128..127, because the decoder reads a signed byte: a state of
                // 200 would come back as -56.
                buf.method_52997(v.state)
                // The strings are read back by position, so this order must match the decoder.
                // Swapping two writes would silently exchange their values. Defaulted empty
                // strings are still written.
                buf.method_10814(v.ownerName)
                buf.method_10814(v.claimName)
                buf.method_10814(v.claimId)
                buf.method_10814(v.scope)
                buf.method_10814(v.clanId)
                buf.method_10814(v.clanName)
                buf.method_10814(v.clanTag)
            },
            { buf ->
                ChunkMapEntry(
                    buf.readInt(),
                    buf.readInt(),
                    buf.readByte().toInt(),
                    buf.method_19772(),   // ownerName
                    buf.method_19772(),   // claimName
                    buf.method_19772(),   // claimId
                    buf.method_19772(),   // scope
                    buf.method_19772(),   // clanId
                    buf.method_19772(),   // clanName
                    buf.method_19772()    // clanTag
                )
            }
        )
    }
}
