// Stand-in for Minecraft 1.21's renderer under intermediary names: DrawContext (class_332) and MatrixStack
// (class_4587) with its Entry (class_4665). Nothing is drawn on a GPU: every string, fill, texture, model and
// item is recorded at its on-screen place (through the matrix stack), and the record can be painted into a
// PNG with java.awt.
// A texture or font that is missing from the classpath is an error, as a missing resource would show.
package net.minecraft

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

class class_4587 {
    private val stack = ArrayDeque<Matrix4f>().apply { add(Matrix4f()) }

    /** The context drawing through this stack, so models drawn with it are recorded there. */
    @JvmField var drawContext: class_332? = null

    fun method_22903() = stack.addLast(Matrix4f(stack.last()))
    fun method_22909() { check(stack.size > 1) { "pop without push" }; stack.removeLast() }
    fun method_22904(x: Double, y: Double, z: Double) { stack.last().translate(x.toFloat(), y.toFloat(), z.toFloat()) }
    fun method_46416(x: Float, y: Float, z: Float) { stack.last().translate(x, y, z) }
    fun method_22905(x: Float, y: Float, z: Float) { stack.last().scale(x, y, z) }
    fun method_22907(rotation: Quaternionf) { stack.last().rotate(rotation) }

    /** peek. */
    fun method_23760(): class_4665 = class_4665(stack.last())

    class class_4665(private val position: Matrix4f) {
        /** getPositionMatrix. */
        fun method_23761(): Matrix4f = position
    }

    /** The current matrix. */
    fun top(): Matrix4f = stack.last()
}

class class_332(val width: Int = 960, val height: Int = 540) {
    sealed interface Op
    data class DrawnText(val text: String, val x: Int, val y: Int, val width: Int, val height: Int, val color: Int) : Op
    data class Fill(val x1: Int, val y1: Int, val x2: Int, val y2: Int, val color: Int) : Op
    data class Texture(val id: class_2960, val x: Int, val y: Int, val width: Int, val height: Int) : Op
    data class Model(val species: class_2960, val x: Int, val y: Int, val scale: Float) : Op
    data class Item(val item: class_2960, val x: Int, val y: Int) : Op

    val ops = ArrayList<Op>()
    val texts: List<DrawnText> get() = ops.filterIsInstance<DrawnText>()
    private val matrices = class_4587().also { it.drawContext = this }
    private val scissors = ArrayDeque<IntArray>()

    fun method_51448(): class_4587 = matrices

    /** fill(x1, y1, x2, y2, argb). */
    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        val (a, b) = place(minOf(x1, x2).toFloat(), minOf(y1, y2).toFloat())
        val (c, d) = place(maxOf(x1, x2).toFloat(), maxOf(y1, y2).toFloat())
        ops += Fill(a, b, c, d, color)
    }

    /**
     * The bottom colour is ignored: the whole box takes the top colour, not Minecraft's gradient.
     */
    fun method_25296(x1: Int, y1: Int, x2: Int, y2: Int, colorTop: Int, colorBottom: Int) =
        method_25294(x1, y1, x2, y2, colorTop)

    fun method_49601(x: Int, y: Int, w: Int, h: Int, color: Int) {
        method_25294(x, y, x + w, y + 1, color)
        method_25294(x, y + h - 1, x + w, y + h, color)
        method_25294(x, y + 1, x + 1, y + h - 1, color)
        method_25294(x + w - 1, y + 1, x + w, y + h - 1, color)
    }

    /** drawTexture(id, x, y, w, h, u, v, regionW, regionH, texW, texH). */
    fun method_25293(id: class_2960, x: Int, y: Int, w: Int, h: Int, u: Float, v: Float, rw: Int, rh: Int, tw: Int, th: Int) =
        texture(id, x, y, w, h)

    /** drawTexture(id, x, y, u, v, w, h, texW, texH). */
    fun method_25290(id: class_2960, x: Int, y: Int, u: Float, v: Float, w: Int, h: Int, tw: Int, th: Int) =
        texture(id, x, y, w, h)

    /** drawText(renderer, text, x, y, color, shadow). */
    fun method_51439(tr: class_327, text: class_2561, x: Int, y: Int, color: Int, shadow: Boolean): Int =
        text(tr, text, x, y, color)

    fun method_51433(tr: class_327, text: String, x: Int, y: Int, color: Int, shadow: Boolean): Int =
        text(tr, class_2561.method_43470(text), x, y, color)

    fun method_27535(tr: class_327, text: class_2561, x: Int, y: Int, color: Int): Int = text(tr, text, x, y, color)
    fun method_25303(tr: class_327, text: String, x: Int, y: Int, color: Int): Int =
        text(tr, class_2561.method_43470(text), x, y, color)

    fun method_27534(tr: class_327, text: class_2561, cx: Int, y: Int, color: Int) {
        text(tr, text, cx - tr.method_27525(text) / 2, y, color)
    }

    fun method_35719(tr: class_327, text: class_5481, cx: Int, y: Int, color: Int) = method_25300(tr, text.plain(), cx, y, color)

    fun method_25300(tr: class_327, text: String, cx: Int, y: Int, color: Int) {
        text(tr, class_2561.method_43470(text), cx - tr.method_1727(text) / 2, y, color)
    }

    /** drawTooltip(renderer, lines, x, y). */
    fun method_51434(tr: class_327, lines: List<class_2561>, x: Int, y: Int) {
        lines.forEachIndexed { i, line -> text(tr, line, x + 12, y - 12 + i * 10, -1) }
    }

    /** drawItem(stack, x, y): records the item's id at its place. */
    fun method_51427(stack: class_1799, x: Int, y: Int) {
        val (a, b) = place(x.toFloat(), y.toFloat())
        ops += Item(class_7923.field_41178.method_10221(stack.method_7909())!!, a, b)
    }

    /** drawItemTooltip(renderer, stack, x, y): the stack as its one line. */
    fun method_51446(tr: class_327, stack: class_1799, x: Int, y: Int) =
        method_51434(tr, listOf(class_2561.method_43470(stack.toString())), x, y)

    /**
     * The new area is not intersected with the one below it as Minecraft does; text checks only
     * the top one.
     */
    fun method_44379(x1: Int, y1: Int, x2: Int, y2: Int) { scissors.addLast(intArrayOf(x1, y1, x2, y2)) }
    fun method_44380() { scissors.removeLastOrNull() ?: throw IllegalStateException("Scissor stack underflow") }
    fun method_51452() {}
    /**
     * The colour is ignored: recorded colours are never tinted, unlike Minecraft.
     */
    fun method_51422(r: Float, g: Float, b: Float, a: Float) {}

    /** Records a model drawn through [method_51448]. */
    fun model(species: class_2960, scale: Float) {
        val (x, y) = place(0f, 0f)
        ops += Model(species, x, y, scale)
    }

    private fun texture(id: class_2960, x: Int, y: Int, w: Int, h: Int) {
        val path = "/assets/${id.method_12836()}/${id.method_12832()}"
        check(class_332::class.java.getResource(path) != null || id in class_310.method_1551().field_1764.textures) { "missing texture $id" }
        val (a, b) = place(x.toFloat(), y.toFloat())
        val (c, d) = place((x + w).toFloat(), (y + h).toFloat())
        ops += Texture(id, a, b, c - a, d - b)
    }

    private fun text(tr: class_327, text: class_2561, x: Int, y: Int, color: Int): Int {
        checkFonts(text)
        val (a, b) = place(x.toFloat(), y.toFloat())
        val (c, d) = place((x + tr.method_27525(text)).toFloat(), (y + tr.field_2000).toFloat())
        val clip = scissors.lastOrNull()
        // Text is recorded only if it lies wholly inside the scissor, with 1 px of slack; the
        // other ops ignore the scissor.
        if (clip == null || (a >= clip[0] - 1 && b >= clip[1] - 1 && c <= clip[2] + 1 && d <= clip[3] + 1)) {
            ops += DrawnText(text.string, a, b, c - a, d - b, color)
        }
        return x + tr.method_27525(text)
    }

    private fun checkFonts(text: class_2561) {
        text.method_10866().font?.let { font ->
            val path = "/assets/${font.method_12836()}/font/${font.method_12832()}.json"
            check(class_332::class.java.getResource(path) != null) { "missing font $font" }
        }
        text.method_10855().forEach { checkFonts(it) }
    }

    private fun place(x: Float, y: Float): Pair<Int, Int> {
        val v = matrices.top().transformPosition(Vector3f(x, y, 0f))
        return Math.round(v.x) to Math.round(v.y)
    }

    /** Paints the record into a PNG: fills in their colour, textures as grey frames, text in its colour. */
    fun toPng(file: File) {
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        g.color = Color.DARK_GRAY
        g.fillRect(0, 0, width, height)
        g.font = Font(Font.MONOSPACED, Font.PLAIN, 9)
        for (op in ops) when (op) {
            is Fill -> { g.color = Color(op.color, true); g.fillRect(op.x1, op.y1, op.x2 - op.x1, op.y2 - op.y1) }
            is Texture -> { g.color = Color(0x80C0C0C0.toInt(), true); g.drawRect(op.x, op.y, op.width, op.height) }
            is Model -> { g.color = Color.MAGENTA; g.drawString("[${op.species.method_12832()}]", op.x, op.y + 9) }
            is Item -> { g.color = Color.ORANGE; g.drawRect(op.x, op.y, 16, 16) }
            is DrawnText -> { g.color = Color(op.color or 0xFF000000.toInt(), true); g.drawString(op.text, op.x, op.y + op.height - 1) }
        }
        g.dispose()
        file.parentFile?.mkdirs()
        ImageIO.write(img, "png", file)
    }
}
