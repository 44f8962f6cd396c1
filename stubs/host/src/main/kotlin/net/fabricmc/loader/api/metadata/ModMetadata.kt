// Stand-in for Fabric Loader's ModMetadata: the mod's version.
package net.fabricmc.loader.api.metadata

import net.fabricmc.loader.api.Version

class ModMetadata(val version: Version)
