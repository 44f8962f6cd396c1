/*
 * Groups a rank's name and display name with its permission entries and serializes them as one
 * unit. The two strings go first, and the permission list follows as a single block encoded
 * through a list codec built from ClaimPermissionEntry.CODEC.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ClaimRankPermissions(
    val rankName: String,
    val rankDisplayName: String,
    val permissions: List<ClaimPermissionEntry>,
) {
    companion object {
        val CODEC: class_9139<class_9129, ClaimRankPermissions> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.rankName)
                buf.method_10814(value.rankDisplayName)
                // The list codec is rebuilt on every encode and decode call rather than kept in a
                // field.
                ClaimPermissionEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.permissions)
            },
            { buf ->
                ClaimRankPermissions(
                    buf.method_19772(),
                    buf.method_19772(),
                    ClaimPermissionEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                )
            },
        )
    }
}
