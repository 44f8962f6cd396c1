/*
 * Keeps the client's copy of prop states in BlockHuntClientData.props, with a local time for when
 * each prop was last seen as visible. upsert adds or drops entries. getRenderable filters them by
 * kind and age, and pruneStale evicts old ones.
 */
package com.veldanix.blockhunt.client

import com.veldanix.blockhunt.common.payloads.BlockHuntPropKind
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateDto
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID

@Environment(EnvType.CLIENT)
object BlockHuntClientPropManager {
    /**
     * Milliseconds at which each prop was last upserted as visible. Entries are added and removed
     * together with those in BlockHuntClientData.props.
     */
    private val lastSeen = mutableMapOf<UUID, Long>()

    /**
     * An update with visible false deletes the prop rather than storing it hidden, so props holds
     * only visible entries from here.
     */
    fun upsert(props: List<BlockHuntPropStateDto>) {
        val now = System.currentTimeMillis()
        props.forEach { prop ->
            if (prop.visible) {
                BlockHuntClientData.props[prop.uuid] = prop
                lastSeen[prop.uuid] = now
            } else {
                BlockHuntClientData.props.remove(prop.uuid)
                lastSeen.remove(prop.uuid)
            }
        }
    }

    fun remove(uuid: UUID) {
        BlockHuntClientData.props.remove(uuid)
        lastSeen.remove(uuid)
    }

    fun clear() {
        BlockHuntClientData.props.clear()
        lastSeen.clear()
    }

    fun getRenderable(uuid: UUID): BlockHuntPropStateDto? {
        val p = BlockHuntClientData.props[uuid] ?: return null
        if (!p.visible || p.kind != BlockHuntPropKind.VANILLA_BLOCK) return null

        val seen = lastSeen[uuid] ?: return null
        // Uses the same 5000 ms limit as pruneStale's default, so a prop stops rendering as soon
        // as it ages out, even before a prune removes it.
        if (System.currentTimeMillis() - seen > 5_000L) return null

        return p
    }

    fun pruneStale(maxAgeMs: Long = 5_000L) {
        val now = System.currentTimeMillis()
        // filterValues builds a new map, so remove can change lastSeen while those keys are
        // walked.
        lastSeen.filterValues { now - it > maxAgeMs }.keys.forEach { remove(it) }
    }
}
