// Stand-in for Fabric Loader's ModContainer: the mod's metadata.
package net.fabricmc.loader.api

import net.fabricmc.loader.api.metadata.ModMetadata

class ModContainer(val metadata: ModMetadata)
