// Stand-ins for Minecraft 1.21's client under intermediary names: MinecraftClient (class_310), Screen
// (class_437), TextRenderer (class_327), SoundManager (class_1144), SoundInstance (class_1113),
// PositionedSoundInstance (class_1109), SoundEvent (class_3414), SoundEvents (class_3417).
// The window is a fixed size; screens get it on setScreen, as the game gives them the scaled window.
package net.minecraft

import java.util.concurrent.Executor

open class class_310 : Executor {
    /** currentScreen. */
    @JvmField var field_1755: class_437? = null
    /** textRenderer. */
    @JvmField var field_1772: class_327 = class_327()
    private val soundManager = class_1144()
    private val blockRenderManager = class_776()
    /** player: the client's own player, once in a world. */
    @JvmField var field_1724: class_746? = null
    /** world: the world the client is in. */
    @JvmField var field_1687: class_638? = null
    /** inGameHud. */
    @JvmField val field_1705: class_329 = class_329()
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

open class class_437 protected constructor(@JvmField protected val field_22785: class_2561?) {
    @JvmField var field_22787: class_310? = null
    @JvmField var field_22789: Int = 0
    @JvmField var field_22790: Int = 0
    @JvmField var field_22793: class_327 = class_327()

    /** init(client, width, height). */
    fun method_25423(client: class_310, width: Int, height: Int) {
        field_22787 = client
        field_22793 = client.field_1772
        field_22789 = width
        field_22790 = height
        method_25426()
    }

    fun method_25440(): class_2561? = field_22785
    protected open fun method_25426() {}
    open fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}
    open fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}
    open fun method_25393() {}
    open fun method_25421(): Boolean = true
    open fun method_25422(): Boolean = true
    open fun method_25419() { field_22787?.method_1507(null) }
    open fun method_25432() {}
    open fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean = false
    open fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean = false
    open fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean = false
    open fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean = false
    open fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256 && method_25422()) { method_25419(); return true }
        return false
    }
    open fun method_25400(chr: Char, modifiers: Int): Boolean = false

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
    fun method_27523(text: String, width: Int): String {
        var end = 0
        while (end < text.length && method_1727(text.substring(0, end + 1)) <= width) end++
        return text.substring(0, end)
    }

    companion object {
        const val GLYPH = 6
    }
}

interface class_1113

class class_3414(@JvmField val id: class_2960)

object class_3417 {
    /** UI_BUTTON_CLICK. */
    @JvmField val field_15015 = class_3414(class_2960.method_60656("ui.button.click"))
}

class class_1109(@JvmField val sound: class_3414, @JvmField val pitch: Float) : class_1113 {
    companion object {
        /** master(sound, pitch). */
        @JvmStatic fun method_47978(sound: class_3414, pitch: Float): class_1109 = class_1109(sound, pitch)
    }
}

/** SoundManager: keeps what was played. */
class class_1144 {
    val played = ArrayList<class_1113>()
    fun method_4873(sound: class_1113) { played += sound }
}
