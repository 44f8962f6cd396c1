// Stand-ins for Minecraft 1.21's client under intermediary names: MinecraftClient (class_310), Screen
// (class_437, drawing, clicking and focusing the widgets added to it), TextRenderer (class_327) with its
// TextLayerType (class_6415), SoundManager (class_1144), SoundInstance (class_1113), PositionedSoundInstance
// (class_1109), SoundEvent (class_3414), SoundEvents (class_3417).
// The client is in game: it has a player named Player and a world.
// The window is a fixed size; screens get it on setScreen, as the game gives them the scaled window.
package net.minecraft

import com.mojang.authlib.GameProfile
import com.mojang.authlib.minecraft.MinecraftSessionService
import java.util.UUID
import java.util.concurrent.Executor

open class class_310 : Executor {
    /** currentScreen. */
    @JvmField var field_1755: class_437? = null
    /** textRenderer. */
    @JvmField var field_1772: class_327 = class_327()
    /** player: the client's player, in the world. */
    @JvmField var field_1724: class_746? = class_746()
    /** world: the client is in game. */
    @JvmField var field_1687: class_638? = class_638()
    /** inGameHud. */
    @JvmField val field_1705: class_329 = class_329()
    private val session = class_320(java.util.UUID.randomUUID())
    private val networkHandler = class_634()
    private val skinProvider = class_1071()
    private val sessionService = com.mojang.authlib.minecraft.MinecraftSessionService()
    private val soundManager = class_1144()
    private val bufferBuilders = class_4599()
    private val blockRenderManager = class_776()
    /** textureManager. */
    @JvmField val field_1764: class_1060 = class_1060()

    /** The scaled window size given to screens. */
    var windowWidth = 960
    var windowHeight = 540

    /** Runs the task at once: the stand-in has one thread. */
    override fun execute(command: Runnable) = command.run()

    /** setScreen: the old screen is removed, the new one is initialised at the window size. */
    fun method_1507(screen: class_437?) {
        field_1755?.method_25432()
        field_1755 = screen
        screen?.method_25423(this, windowWidth, windowHeight)
    }

    fun method_1483(): class_1144 = soundManager
    fun method_1548(): class_320 = session
    fun method_1562(): class_634? = networkHandler
    fun method_1582(): class_1071 = skinProvider
    fun method_1495(): com.mojang.authlib.minecraft.MinecraftSessionService = sessionService

    /** getWindow. */
    fun method_22683(): class_1041 = class_1041(this)

    /** getBufferBuilders. */
    fun method_22940(): class_4599 = bufferBuilders

    /** getBlockRenderManager. */
    fun method_1541(): class_776 = blockRenderManager

    /** run: the game loop; the stand-in has none. */
    fun method_1514() {}

    companion object {
        private var instance = class_310()

        @JvmStatic fun method_1551(): class_310 = instance

        /** A new client for a new run of the game. */
        @JvmStatic fun reset() { instance = class_310() }
    }
}

open class class_437 protected constructor(title: class_2561?) {
    @JvmField var field_22787: class_310? = null
    @JvmField var field_22789: Int = 0
    @JvmField var field_22790: Int = 0
    @JvmField var field_22793: class_327 = class_327()
    private val children = ArrayList<class_364>()
    private val drawables = ArrayList<class_4068>()
    private var focused: class_364? = null

    /** init(client, width, height): the children are made again by init. */
    fun method_25423(client: class_310, width: Int, height: Int) {
        field_22787 = client
        field_22793 = client.field_1772
        field_22789 = width
        field_22790 = height
        children.clear()
        drawables.clear()
        focused = null
        method_25426()
    }

    /** addDrawableChild. */
    protected fun <T> method_37063(child: T): T where T : class_364, T : class_4068 {
        children += child
        drawables += child
        return child
    }

    protected open fun method_25426() {}
    /** render: the background first, as Minecraft 1.21 does, then the drawables. */
    open fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        drawables.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    /** children. */
    fun method_25396(): List<class_364> = children
    open fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}
    open fun method_25393() {}
    open fun method_25421(): Boolean = true
    open fun method_25422(): Boolean = true
    open fun method_25419() { field_22787?.method_1507(null) }
    open fun method_25432() {}
    /** mouseClicked: the child clicked takes the focus. */
    open fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val hit = children.firstOrNull { it.method_25402(mouseX, mouseY, button) } ?: return false
        focused?.method_25365(false)
        focused = hit.also { it.method_25365(true) }
        return true
    }
    open fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean = false
    open fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean = false
    open fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean = false
    open fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256 && method_25422()) { method_25419(); return true }
        // Tab and arrow-key focus moves are not handled here, unlike Minecraft's Screen.
        return focused?.method_25404(keyCode, scanCode, modifiers) ?: false
    }
    open fun method_25400(chr: Char, modifiers: Int): Boolean = focused?.method_25400(chr, modifiers) ?: false

    companion object {
        /** hasShiftDown: the stand-in has no keyboard held. */
        @JvmStatic fun method_25442(): Boolean = false
    }
}

/** TextRenderer: every glyph is [GLYPH] px wide (space 4), lines are 9 px high. */
open class class_327 {
    @JvmField val field_2000: Int = 9

    fun method_1727(text: String): Int = text.sumOf { if (it == ' ') 4 else GLYPH }
    fun method_27525(text: class_5348): Int = method_1727(text.string)
    /** wrapLines: words onto lines no wider than [width]. */
    fun method_1728(text: class_5348, width: Int): List<class_5481> {
        val lines = ArrayList<String>()
        // A word wider than [width] stays whole on a line of its own; Minecraft splits it.
        for (word in text.string.split(' ')) {
            val last = lines.lastOrNull()
            if (last != null && method_1727("$last $word") <= width) lines[lines.size - 1] = "$last $word" else lines += word
        }
        return lines.map { line -> class_5481 { line } }
    }

    fun method_27523(text: String, width: Int): String {
        var end = 0
        while (end < text.length && method_1727(text.substring(0, end + 1)) <= width) end++
        return text.substring(0, end)
    }

    /** draw(text, x, y, color, shadow, matrix, vertexConsumers, layerType, background, light): into the stand-in Immediate. */
    fun method_30882(
        text: class_2561, x: Float, y: Float, color: Int, shadow: Boolean, matrix: org.joml.Matrix4f,
        vertexConsumers: class_4597, layerType: class_6415, background: Int, light: Int,
    ): Int {
        (vertexConsumers as? class_4597.class_4598)?.texts?.add(class_4597.class_4598.DrawnText(text.string, color, layerType))
        return (x + method_27525(text)).toInt()
    }

    enum class class_6415 {
        /** NORMAL. */
        field_33993,
        /** SEE_THROUGH. */
        field_33994,
    }

    companion object {
        const val GLYPH = 6
    }
}

interface class_1113

class class_3414(id: class_2960)

object class_3417 {
    /** UI_BUTTON_CLICK. */
    @JvmField val field_15015 = class_3414(class_2960.method_60656("ui.button.click"))
    /** Three sounds the mod plays in the world (which of the game's sounds they are is not known here). */
    @JvmField val field_14550 = class_3414(class_2960.method_60656("sound_14550"))
    @JvmField val field_14800 = class_3414(class_2960.method_60656("sound_14800"))
    @JvmField val field_15195 = class_3414(class_2960.method_60656("sound_15195"))
}

class class_1109(sound: class_3414, pitch: Float) : class_1113 {
    companion object {
        /** master(sound, pitch). */
        @JvmStatic fun method_47978(sound: class_3414, pitch: Float): class_1109 = class_1109(sound, pitch)
    }
}

/** SoundManager: nothing is heard in the stand-in. */
class class_1144 {
    fun method_4873(sound: class_1113) {}
}
