package com.veldanix.test

import java.text.Normalizer
import net.fabricmc.api.EnvType
import net.fabricmc.fabric.impl.networking.Network
import net.fabricmc.loader.impl.Launcher
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_8710

/** Starts the mod through the launcher, plays the game server (S2C payloads) and the player (screen input). */
object Play {
    /** Starts a client run; what the client sent on joining moves to [joined], so [sent] holds only what follows. */
    fun client(): List<String> =
        Launcher.start(EnvType.CLIENT).also { joined = Network.sentToServer.toList(); Network.sentToServer.clear() }

    /**
     * Unlike client(), this leaves the network log as it is.
     */
    fun server(): List<String> = Launcher.start(EnvType.SERVER)

    /** The game server sends [payload] to the client. */
    fun serverSends(payload: class_8710) = Network.sendToClient(payload)

    /** What the client sent to the game server, after the wire. */
    val sent: List<class_8710> get() = Network.sentToServer

    val screen: class_437? get() = class_310.method_1551().field_1755

    /** Renders the open screen with the mouse at ([mx], [my]). */
    fun render(mx: Int = 0, my: Int = 0): class_332 =
        class_332().also { screen!!.method_25394(it, mx, my, 0f) }

    /** Everything the open screen draws as text, accents and case folded. */
    fun shown(): String = render().texts.joinToString("\n") { fold(it.text) }

    /**
     * NFD splits each accent into a combining mark, and \p{M} removes it, so "Histórico" folds to
     * "HISTORICO".
     */
    private fun fold(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").uppercase()

    /** Where the open screen draws [label] (the [nth] match, accents and case folded). */
    fun find(label: String, nth: Int = 0): class_332.DrawnText =
        render().texts.filter { fold(it.text) == fold(label) }.getOrNull(nth)
            ?: error("'$label' is not drawn; drawn: ${render().texts.map { it.text }}")

    /** Presses and releases the left button on the middle of [label]. */
    fun click(label: String, nth: Int = 0) {
        val t = find(label, nth)
        // Clicks on the label's centre, so the point falls inside the widget drawn around it.
        clickAt(t.x + t.width / 2, t.y + t.height / 2)
    }

    fun clickAt(x: Int, y: Int) {
        val s = screen!!
        // A press then a release at the same point, both with button 0.
        s.method_25402(x.toDouble(), y.toDouble(), 0)
        s.method_25406(x.toDouble(), y.toDouble(), 0)
    }

    /**
     * Moves the mouse onto [label], where the open screen draws a frame (screens that set their hover state
     * while rendering need it), and clicks there with [button].
     */
    fun press(label: String, nth: Int = 0, button: Int = 0) {
        val t = find(label, nth)
        // Uses the same centre point as click, but renders first so hover state is set.
        pressAt(t.x + t.width / 2, t.y + t.height / 2, button)
    }

    fun pressAt(x: Int, y: Int, button: Int = 0) {
        // Some screens pick their hovered widget while rendering, and without this the press would
        // find nothing hovered.
        render(x, y)
        screen!!.method_25402(x.toDouble(), y.toDouble(), button)
        // The press may close the screen, so the release goes only to a screen that is still open.
        screen?.method_25406(x.toDouble(), y.toDouble(), button)
    }

    /** Types [text] into the open screen. */
    fun type(text: String) = text.forEach { screen!!.method_25400(it, 0) }

    /** Clicks the last place the open screen draws [label]: a popup draws over the screen, so last. */
    fun clickLast(label: String) = click(label, render().texts.count { fold(it.text) == fold(label) } - 1)

    /** The messages added to the chat, as plain text. */
    val chat: List<String> get() = class_310.method_1551().field_1705.method_1743().messages.map { it.string }


    /** What the client sent on joining the server, at the start of the run. */
    var joined: List<class_8710> = emptyList()
        /**
         * Only client() sets this, once per run.
         */
        private set

    /** Draws one frame: the HUD, then the open screen. */
    fun frame(mx: Int = 0, my: Int = 0): class_332 = Launcher.frame(mx, my)

    /** Presses and releases the left button on the middle of the [nth] drawing of the texture whose path ends with [name]. */
    fun clickTexture(name: String, nth: Int = 0) {
        // The match is on the texture path alone, so a name like "ferro_2.png" matches under any
        // namespace.
        val t = render().ops.filterIsInstance<class_332.Texture>().filter { it.id.method_12832().endsWith(name) }.getOrNull(nth)
            ?: error("texture '$name' is not drawn")
        clickAt(t.x + t.width / 2, t.y + t.height / 2)
    }

    /** Presses the key [code] (a GLFW key code) on the open screen. */
    fun key(code: Int) = screen!!.method_25404(code, 0, 0)
}
