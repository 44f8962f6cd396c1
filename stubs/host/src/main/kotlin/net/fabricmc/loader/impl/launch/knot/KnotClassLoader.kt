// Stand-in for Fabric Loader's Knot class loader. Set as the system class loader of a run
// (-Djava.system.class.loader, as ./run and the tests do), it defines the host's and the mod's classes itself
// and passes each one through the Mixin transformer, so the mixins listed in fabric.mod.json are applied as
// Fabric Loader applies them. The libraries (Kotlin, Mixin, ASM, netty, JOML, gson, JUnit, the JDK) and this
// package come from the parent class loader.
package net.fabricmc.loader.impl.launch.knot

class KnotClassLoader(parent: ClassLoader) : ClassLoader(parent) {
    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        if (GAME.none(name::startsWith) || name.startsWith(OWN)) return super.loadClass(name, resolve)
        synchronized(getClassLoadingLock(name)) {
            val type = findLoadedClass(name) ?: define(name)
            if (resolve) resolveClass(type)
            return type
        }
    }

    private fun define(name: String): Class<*> {
        val raw = parent.getResourceAsStream(name.replace('.', '/') + ".class")?.use { it.readBytes() }
            ?: throw ClassNotFoundException(name)
        val bytes = MixinServiceKnot.transform(this, name, raw)
        return defineClass(name, bytes, 0, bytes.size)
    }

    companion object {
        /** The packages of the host and the mod. */
        private val GAME = listOf("net.minecraft.", "net.fabricmc.", "com.mojang.", "com.cobblemon.", "com.bedrockk.", "com.veldanix.")
        private const val OWN = "net.fabricmc.loader.impl.launch."

        init { registerAsParallelCapable() }
    }
}
