/*
 * Holds everything known about one claim and moves it across the network through CODEC. The
 * encoder lambda writes each field in a fixed order, and the decoder lambda reads them back in
 * that same order before building a new instance positionally. Nothing on the wire marks where one
 * field ends, so both lambdas must always change together. The computed properties derive a label,
 * an area and a centre chunk from the stored bounds.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Full claim details, serialized with [CODEC].
 */
data class ClaimDetailData(
    val claimId: String,
    val name: String,
    val type: String,
    val ownerName: String,
    val ownerUuid: String,
    val worldName: String,
    val minX: Int, val minZ: Int,
    val maxX: Int, val maxZ: Int,
    val isOwner: Boolean,
    val managers: List<String>,
    val builders: List<String>,
    val containers: List<String>,
    val accessors: List<String>,
    val residents: List<String>,
    val denyMessages: Boolean,
    val resizable: Boolean,
    val dateCreated: String,
    val members: List<ClaimMemberEntry>,
    val rankPermissions: List<ClaimRankPermissions>,
    val settings: List<ClaimSettingEntry>,
    val scope: String = "PERSONAL",
    val clanId: String = "",
    val clanName: String = "",
    val clanTag: String = "",
    val clanFound: Boolean = false,
    val parentId: String = "",
    val inheritParent: Boolean = false,
    val subdivisions: List<ClaimChildEntry> = emptyList(),
    val canAdmin: Boolean = false,
) {
    /** Human-readable name — falls back to coordinates if blank. */
    val displayName: String get() = name.ifBlank { "$minX,$minZ \u2192 $maxX,$maxZ" }

    /**
     * Bounds are inclusive on both ends, so each side adds one. The 1L turns the arithmetic into
     * Long, so a large claim cannot overflow Int. For example, minX 0, maxX 9, minZ 0, maxZ 4
     * gives 10 × 5 = 50.
     */
    val area: Long get() = (maxX - minX + 1L) * (maxZ - minZ + 1L)

    /** Chunk containing the centre of this claim. */
    val centerChunkX: Int get() = ((minX + maxX) / 2) shr 4
    /**
     * Both centre values divide toward zero, then shift right by four, which floors even for
     * negatives. For example, minX -20 and maxX -1 give -21 / 2 = -10, and -10 shr 4 = -1.
     */
    val centerChunkZ: Int get() = ((minZ + maxZ) / 2) shr 4

    /**
     * The list helpers are private extensions on the buffer type, so only CODEC below uses them.
     */
    companion object {
        /**
         * Writes a count prefix, then each string in order. An empty list writes only a count of
         * zero.
         */
        private fun class_9129.writeStrList(list: List<String>) {
            method_53002(list.size)
            list.forEach { method_10814(it) }
        }

        /**
         * Reads the count with readInt, then reads that many strings, mirroring writeStrList.
         */
        private fun class_9129.readStrList(): List<String> =
            (0 until readInt()).map { method_19772() }

        /**
         * Built from an encoder lambda and a decoder lambda that must visit fields in identical
         * sequence. Fields declared with defaults are still always written and read, so those
         * defaults only apply when the class is constructed in code.
         */
        val CODEC: class_9139<class_9129, ClaimDetailData> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10814(v.claimId)
                    buf.method_10814(v.name)
                    buf.method_10814(v.type)
                    buf.method_10814(v.ownerName)
                    buf.method_10814(v.ownerUuid)
                    buf.method_10814(v.worldName)
                    // Bounds go out as minX, minZ, maxX, maxZ, the same order the decoder reads
                    // them.
                    buf.method_53002(v.minX); buf.method_53002(v.minZ)
                    buf.method_53002(v.maxX); buf.method_53002(v.maxZ)
                    buf.method_52964(v.isOwner)
                    buf.writeStrList(v.managers)
                    buf.writeStrList(v.builders)
                    buf.writeStrList(v.containers)
                    buf.writeStrList(v.accessors)
                    buf.writeStrList(v.residents)
                    buf.method_52964(v.denyMessages)
                    buf.method_52964(v.resizable)
                    buf.method_10814(v.dateCreated)
                    // Each nested list uses its entry type's CODEC wrapped into a list codec. The
                    // decoder builds the same wrapping at the matching position.
                    ClaimMemberEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, v.members)
                    ClaimRankPermissions.CODEC.method_56433(class_9135.method_56363()).encode(buf, v.rankPermissions)
                    ClaimSettingEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, v.settings)
                    // From scope onward, every field has a constructor default but is still
                    // serialized like the rest.
                    buf.method_10814(v.scope)
                    buf.method_10814(v.clanId)
                    buf.method_10814(v.clanName)
                    buf.method_10814(v.clanTag)
                    buf.method_52964(v.clanFound)
                    buf.method_10814(v.parentId)
                    buf.method_52964(v.inheritParent)
                    ClaimChildEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, v.subdivisions)
                    buf.method_52964(v.canAdmin)
                },
                { buf ->
                    val claimId     = buf.method_19772()
                    val name        = buf.method_19772()
                    val type        = buf.method_19772()
                    val ownerName   = buf.method_19772()
                    val ownerUuid   = buf.method_19772()
                    val worldName   = buf.method_19772()
                    val minX = buf.readInt(); val minZ = buf.readInt()
                    val maxX = buf.readInt(); val maxZ = buf.readInt()
                    val isOwner     = buf.readBoolean()
                    val managers    = buf.readStrList()
                    val builders    = buf.readStrList()
                    val containers  = buf.readStrList()
                    val accessors   = buf.readStrList()
                    val residents   = buf.readStrList()
                    val denyMsgs    = buf.readBoolean()
                    val resizable   = buf.readBoolean()
                    val dateCreated = buf.method_19772()
                    val members     = ClaimMemberEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    val rankPerms   = ClaimRankPermissions.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    val settings    = ClaimSettingEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    val scope       = buf.method_19772()
                    val clanId      = buf.method_19772()
                    val clanName    = buf.method_19772()
                    val clanTag     = buf.method_19772()
                    val clanFound   = buf.readBoolean()
                    val parentId       = buf.method_19772()
                    val inheritParent  = buf.readBoolean()
                    val subdivisions   = ClaimChildEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    val canAdmin       = buf.readBoolean()
                    // The constructor arguments are positional, so their order must follow the
                    // declaration order. denyMsgs fills denyMessages.
                    ClaimDetailData(
                        claimId, name, type, ownerName, ownerUuid, worldName,
                        minX, minZ, maxX, maxZ, isOwner,
                        managers, builders, containers, accessors, residents,
                        denyMsgs, resizable, dateCreated,
                        members, rankPerms, settings,
                        scope, clanId, clanName, clanTag, clanFound,
                        parentId, inheritParent, subdivisions, canAdmin
                    )
                }
            )
    }
}
