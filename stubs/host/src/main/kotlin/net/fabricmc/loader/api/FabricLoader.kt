// Stand-in for Fabric Loader's FabricLoader: the environment type of the run the launcher started, and the
// container of the mod fabric.mod.json describes.
package net.fabricmc.loader.api

import net.fabricmc.api.EnvType
import java.util.Optional
import net.fabricmc.loader.api.metadata.ModMetadata
import net.fabricmc.loader.impl.Launcher

interface FabricLoader {
    val environmentType: EnvType

    /** The mod [id] when fabric.mod.json is that mod's. */
    fun getModContainer(id: String): Optional<ModContainer> =
        Optional.ofNullable(Launcher.modVersion(id)?.let { ModContainer(ModMetadata(Version(it))) })

    companion object {
        // A new object on each call, where Fabric gives one shared instance.
        @JvmStatic
        fun getInstance(): FabricLoader = object : FabricLoader {
            override val environmentType: EnvType get() = Launcher.environment
        }
    }
}
