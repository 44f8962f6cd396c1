// Stand-in for Cobblemon's PoseType: the pose the mod draws models in.
package com.cobblemon.mod.common.entity

enum class PoseType { PROFILE }
