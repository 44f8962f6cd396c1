// Stand-in for Fabric Loader's Version: the version string as written in fabric.mod.json.
package net.fabricmc.loader.api

class Version(val friendlyString: String)
