// Stand-in for Blaze3D's RenderSystem: the depth test switches, which the stand-in renderer has no use for.
package com.mojang.blaze3d.systems

object RenderSystem {
    @JvmStatic fun disableDepthTest() {}
    @JvmStatic fun enableDepthTest() {}
}
