// Stand-in for Fabric Loader's start of a mod: reads fabric.mod.json from the classpath, creates each
// entrypoint (a Kotlin object through its INSTANCE, as Fabric's Kotlin adapter does, else the no-arg
// constructor), runs the main initializers, then the client ones in a client run; a server run fires the
// server-side registrations instead. It prints each initializer it ran and each payload type registered.
package net.fabricmc.loader.impl

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_310

object Launcher {
    /** The environment of the current run. */
    var environment: EnvType = EnvType.CLIENT
        private set

    /** Hooks fired after the main initializers in a server run (the server-side registrations). */
    val serverStartHooks = ArrayList<() -> Unit>()

    /** The entrypoints of the mod, by kind, from fabric.mod.json. */
    fun entrypoints(): Map<String, List<String>> {
        val stream = Launcher::class.java.getResourceAsStream("/fabric.mod.json") ?: error("no fabric.mod.json on the classpath")
        val json = stream.reader().use { JsonParser.parseReader(it).asJsonObject }
        val points = json.getAsJsonObject("entrypoints") ?: return emptyMap()
        return points.entrySet().associate { (kind, list) -> kind to list.asJsonArray.map(::entryValue) }
    }

    private fun entryValue(e: JsonElement): String = if (e.isJsonPrimitive) e.asString else e.asJsonObject["value"].asString

    private fun create(name: String): Any {
        val type = Class.forName(name)
        val instance = runCatching { type.getField("INSTANCE") }.getOrNull()
        return instance?.get(null) ?: type.getDeclaredConstructor().newInstance()
    }

    /** Starts the mod as Fabric Loader would for [env]; returns the initializers it ran, in order. */
    fun start(env: EnvType): List<String> {
        environment = env
        Network.reset()
        serverStartHooks.clear()
        class_310.reset()
        val points = entrypoints()
        val ran = ArrayList<String>()
        for (name in points["main"].orEmpty()) {
            (create(name) as ModInitializer).onInitialize()
            ran += name
            println("initialized main $name")
        }
        if (env == EnvType.CLIENT) {
            for (name in points["client"].orEmpty()) {
                (create(name) as ClientModInitializer).onInitializeClient()
                ran += name
                println("initialized client $name")
            }
        } else {
            serverStartHooks.forEach { it() }
        }
        return ran
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val env = when (args.firstOrNull()) {
            "server" -> EnvType.SERVER
            "client", null -> EnvType.CLIENT
            else -> error("usage: Launcher [client|server]")
        }
        val ran = start(env)
        println("lean-gts started ($env): ${ran.size} initializers")
    }
}
