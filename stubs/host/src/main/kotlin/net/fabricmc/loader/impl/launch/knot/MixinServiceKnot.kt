// Stand-in for Fabric Loader's Mixin service for Knot: what the real sponge-mixin needs from the launcher
// (class bytes, class lookup, resources, the side), and its start: the Mixin configs that fabric.mod.json
// lists for the side of the run are added, then the phases run up to DEFAULT, as Fabric Loader does. The
// side is CLIENT unless the run says -Dlean-gts.side=server.
package net.fabricmc.loader.impl.launch.knot

import com.google.gson.JsonParser
import java.io.InputStream
import java.net.URL
import org.objectweb.asm.ClassReader
import org.objectweb.asm.tree.ClassNode
import org.spongepowered.asm.launch.MixinBootstrap
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual
import org.spongepowered.asm.launch.platform.container.IContainerHandle
import org.spongepowered.asm.logging.ILogger
import org.spongepowered.asm.logging.LoggerAdapterConsole
import org.spongepowered.asm.mixin.MixinEnvironment
import org.spongepowered.asm.mixin.Mixins
import org.spongepowered.asm.mixin.transformer.IMixinTransformer
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory
import org.spongepowered.asm.service.IClassBytecodeProvider
import org.spongepowered.asm.service.IClassProvider
import org.spongepowered.asm.service.IClassTracker
import org.spongepowered.asm.service.IMixinAuditTrail
import org.spongepowered.asm.service.IMixinInternal
import org.spongepowered.asm.service.IMixinService
import org.spongepowered.asm.service.ITransformerProvider
import org.spongepowered.asm.util.ReEntranceLock

class MixinServiceKnot : IMixinService, IClassProvider, IClassBytecodeProvider {
    private val lock = ReEntranceLock(1)

    override fun getName() = "Knot/lean-gts"
    override fun isValid() = true
    override fun prepare() {}
    override fun getInitialPhase(): MixinEnvironment.Phase = MixinEnvironment.Phase.PREINIT
    override fun offer(internal: IMixinInternal) {
        if (internal is IMixinTransformerFactory) offered = internal.createTransformer()
    }
    override fun init() {}
    override fun beginPhase() {}
    override fun checkEnv(bootSource: Any) {}
    override fun getReEntranceLock() = lock
    override fun getClassProvider(): IClassProvider = this
    override fun getBytecodeProvider(): IClassBytecodeProvider = this
    override fun getTransformerProvider(): ITransformerProvider? = null
    override fun getClassTracker(): IClassTracker? = null
    override fun getAuditTrail(): IMixinAuditTrail? = null
    override fun getPlatformAgents(): Collection<String> = listOf("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault")
    override fun getPrimaryContainer(): IContainerHandle = ContainerHandleVirtual(name)
    override fun getMixinContainers(): Collection<IContainerHandle> = emptyList()
    override fun getResourceAsStream(name: String): InputStream? = loader.getResourceAsStream(name)
    /**
     * The side is the lean-gts.side property, read once when this class loads, and not the
     * environment given to Launcher.start. Fabric Loader takes the side from the launcher's
     * environment type.
     */
    override fun getSideName(): String = side
    override fun getMinCompatibilityLevel(): MixinEnvironment.CompatibilityLevel = MixinEnvironment.CompatibilityLevel.JAVA_8
    override fun getMaxCompatibilityLevel(): MixinEnvironment.CompatibilityLevel = MixinEnvironment.CompatibilityLevel.JAVA_17
    override fun getLogger(name: String): ILogger = LoggerAdapterConsole(name)

    @Deprecated("unused by Mixin 0.8") override fun getClassPath(): Array<URL> = emptyArray()
    override fun findClass(name: String): Class<*> = Class.forName(name, true, loader)
    override fun findClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, loader)
    override fun findAgentClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, javaClass.classLoader)

    override fun getClassNode(name: String): ClassNode = getClassNode(name, true)
    override fun getClassNode(name: String, runTransformers: Boolean): ClassNode = getClassNode(name, runTransformers, 0)
    /**
     * runTransformers is ignored here, so the class file is read as stored. Fabric Loader can
     * instead return bytes that its transformers have already changed.
     */
    override fun getClassNode(name: String, runTransformers: Boolean, readerFlags: Int): ClassNode {
        val path = name.replace('.', '/') + ".class"
        val bytes = loader.getResourceAsStream(path)?.use { it.readBytes() } ?: throw ClassNotFoundException(name)
        return ClassNode().also { ClassReader(bytes).accept(it, readerFlags) }
    }

    companion object {
        private val side = System.getProperty("lean-gts.side", "client").uppercase()
        private var loader: ClassLoader = MixinServiceKnot::class.java.classLoader
        private var offered: IMixinTransformer? = null
        @Volatile private var transformer: IMixinTransformer? = null
        private var starting = false

        /** [bytes] of the class [name] as the mixins make it; Mixin starts with the first class. */
        fun transform(loader: ClassLoader, name: String, bytes: ByteArray): ByteArray {
            // A class asked for on this thread while start runs passes through unchanged, because
            // starting is already set. Fabric Loader finishes Mixin's start before any game class
            // loads.
            if (transformer == null) synchronized(this) { if (transformer == null && !starting) start(loader) }
            return transformer?.transformClassBytes(name, name, bytes) ?: bytes
        }

        private fun start(loader: ClassLoader) {
            starting = true
            this.loader = loader
            MixinBootstrap.init()
            configs().forEach { Mixins.addConfiguration(it) }
            val goto = MixinEnvironment::class.java.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase::class.java)
            goto.isAccessible = true
            goto.invoke(null, MixinEnvironment.Phase.INIT)
            goto.invoke(null, MixinEnvironment.Phase.DEFAULT)
            transformer = offered ?: error("Mixin offered no transformer")
        }

        /** The Mixin configs fabric.mod.json lists for the side of this run. */
        private fun configs(): List<String> {
            val json = loader.getResourceAsStream("fabric.mod.json")?.reader()?.use { JsonParser.parseReader(it).asJsonObject }
                ?: return emptyList()
            return json.getAsJsonArray("mixins")?.mapNotNull { e ->
                if (e.isJsonPrimitive) e.asString
                else e.asJsonObject.takeIf { (it["environment"]?.asString ?: "*").uppercase() in listOf("*", side) }?.get("config")?.asString
            }.orEmpty()
        }
    }
}
