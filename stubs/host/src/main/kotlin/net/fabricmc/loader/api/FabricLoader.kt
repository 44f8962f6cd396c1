// Stand-in for Fabric Loader's FabricLoader: the environment type of the run the launcher started.
package net.fabricmc.loader.api

import net.fabricmc.api.EnvType
import net.fabricmc.loader.impl.Launcher

interface FabricLoader {
    val environmentType: EnvType

    companion object {
        @JvmStatic
        fun getInstance(): FabricLoader = object : FabricLoader {
            override val environmentType: EnvType get() = Launcher.environment
        }
    }
}
