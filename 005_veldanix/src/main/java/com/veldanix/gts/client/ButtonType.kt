/*
 * Three button style categories; the enum attaches no behaviour to them.
 */
package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
enum class ButtonType {
    PRIMARY,
    DESTRUCTIVE,
    SPECIAL
}
