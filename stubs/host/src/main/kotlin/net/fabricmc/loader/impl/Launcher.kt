// Stand-in for Fabric Loader's start of a mod: reads fabric.mod.json from the classpath, creates each
// entrypoint (a Kotlin object through its INSTANCE, as Fabric's Kotlin adapter does, else the no-arg
// constructor), runs the main initializers, then the client ones in a client run, and joins the server as a
// connection would (the JOIN event); a server run fires the server-side registrations instead (the command
// registration, with a new command dispatcher) and loads the server's world. It prints each initializer it
// ran, each payload type registered and each part of the game server's side that the mod started. [frame]
// draws one frame: the HUD, then the open screen. The mixins are applied by the class loader (launch.knot).
package net.fabricmc.loader.impl

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.event.Event
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_634
import net.minecraft.class_9779
import net.minecraft.class_7157
import net.minecraft.server.MinecraftServer

object Launcher {
    /** The environment of the current run. */
    var environment: EnvType = EnvType.CLIENT
        private set

    /** The parts of the game server's side the mod started in this run, as each stand-in reports itself. */
    val serverParts = ArrayList<String>()

    fun serverPartStarted(name: String) {
        serverParts += name
        println("started server part $name")
    }

    /** The entrypoints of the mod, by kind, from fabric.mod.json. */
    fun entrypoints(): Map<String, List<String>> {
        val json = modJson()
        val points = json.getAsJsonObject("entrypoints") ?: return emptyMap()
        return points.entrySet().associate { (kind, list) -> kind to list.asJsonArray.map(::entryValue) }
    }

    private fun modJson(): JsonObject {
        val stream = Launcher::class.java.getResourceAsStream("/fabric.mod.json") ?: error("no fabric.mod.json on the classpath")
        return stream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    /** The version fabric.mod.json gives, if [id] is its mod id. */
    fun modVersion(id: String): String? = modJson().takeIf { it["id"]?.asString == id }?.get("version")?.asString

    /**
     * The adapter field of an entrypoint is ignored here; Fabric uses it to pick the language
     * adapter.
     */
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
        Event.clearAll()
        serverParts.clear()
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
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(class_634(), object : PacketSender {}, class_310.method_1551())
        } else {
            // The server entrypoints are never run here, unlike Fabric on a dedicated server.
            val dispatcher = CommandDispatcher<class_2168>()
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, class_7157(), class_2170.class_5364.DEDICATED)
            MinecraftServer().method_3735()
        }
        return ran
    }

    /** Draws one frame with the mouse at ([mouseX], [mouseY]): the HUD callbacks, then the open screen. */
    fun frame(mouseX: Int = 0, mouseY: Int = 0): class_332 {
        val client = class_310.method_1551()
        val ctx = class_332(client.windowWidth, client.windowHeight)
        HudRenderCallback.EVENT.invoker().onHudRender(ctx, class_9779())
        client.field_1755?.method_25394(ctx, mouseX, mouseY, 0f)
        return ctx
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val env = when (args.firstOrNull()) {
            "server" -> EnvType.SERVER
            "client", null -> EnvType.CLIENT
            else -> error("usage: Launcher [client|server]")
        }
        val ran = start(env)
        if (env == EnvType.CLIENT) frame()
        println("lean-gts started ($env): ${ran.size} initializers")
    }
}
