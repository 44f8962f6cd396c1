// Stand-ins for Minecraft 1.21's text classes under their intermediary names: StringVisitable (class_5348),
// Text (class_2561), MutableText (class_5250), Style (class_2583), TextColor (class_5251).
package net.minecraft

import java.util.Optional
import java.util.function.UnaryOperator

interface class_5348 {
    /** getString(): the plain text, siblings included. */
    val string: String

    /** visit(visitor, style): each piece of text in order with its style over [style], until the visitor returns a value. */
    fun <T : Any> method_27658(visitor: class_5246<T>, style: class_2583): Optional<T>

    /** StyledVisitor. */
    fun interface class_5246<T : Any> {
        fun accept(style: class_2583, asString: String): Optional<T>
    }
}

interface class_2561 : class_5348 {
    fun method_10866(): class_2583
    fun method_10855(): List<class_2561>
    fun method_27661(): class_5250

    companion object {
        @JvmStatic fun method_43470(text: String): class_5250 = class_5250(text)
        @JvmStatic fun method_43473(): class_5250 = class_5250("")
        @JvmStatic fun method_43471(key: String): class_5250 = class_5250(key)
    }
}

class class_5250(private val content: String) : class_2561 {
    private var style: class_2583 = class_2583.field_24360
    private val siblings = ArrayList<class_2561>()

    override val string: String get() = content + siblings.joinToString("") { it.string }
    override fun method_10866(): class_2583 = style
    override fun method_10855(): List<class_2561> = siblings
    override fun method_27661(): class_5250 = class_5250(content).also { c -> c.style = style; c.siblings += siblings }

    override fun <T : Any> method_27658(visitor: class_5348.class_5246<T>, style: class_2583): Optional<T> {
        val own = class_2583(
            this.style.color ?: style.color, this.style.font ?: style.font,
            this.style.bold ?: style.bold, this.style.italic ?: style.italic,
        )
        visitor.accept(own, content).let { if (it.isPresent) return it }
        for (sibling in siblings) sibling.method_27658(visitor, own).let { if (it.isPresent) return it }
        return Optional.empty()
    }

    fun method_10862(style: class_2583): class_5250 = apply { this.style = style }
    fun method_27694(styler: UnaryOperator<class_2583>): class_5250 = apply { style = styler.apply(style) }
    fun method_10852(sibling: class_2561): class_5250 = apply { siblings += sibling }
    fun method_27693(sibling: String): class_5250 = method_10852(class_5250(sibling))

    override fun toString(): String = string
}

data class class_2583(
    val color: class_5251? = null,
    val font: class_2960? = null,
    val bold: Boolean? = null,
    val italic: Boolean? = null,
) {
    fun method_10973(): class_5251? = color
    fun method_27703(color: class_5251?): class_2583 = copy(color = color)
    fun method_36139(rgb: Int): class_2583 = copy(color = class_5251.method_27717(rgb))
    fun method_27704(font: class_2960?): class_2583 = copy(font = font)
    fun method_10982(bold: Boolean?): class_2583 = copy(bold = bold)
    fun method_10978(italic: Boolean?): class_2583 = copy(italic = italic)

    companion object {
        @JvmField val field_24360 = class_2583()
    }
}

data class class_5251(private val rgb: Int) {
    fun method_27716(): Int = rgb

    companion object {
        @JvmStatic fun method_27717(rgb: Int): class_5251 = class_5251(rgb and 0xFFFFFF)
    }
}
