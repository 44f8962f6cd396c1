/*
 * Draws each player shop block on the client as a spinning item with a two-line price and stock
 * label above it, and skips both when the viewer is more than 16 blocks from the block center.
 * method_3569 runs for each render pass. It turns the stored item string into a stack and rotates
 * it by wall-clock time. It then picks the label text and colors from the shop's configured,
 * active and stock state, and draws a tinted backdrop behind centered text. Each draw sits inside
 * its own matrix push/pop pair so transforms do not leak.
 */
package com.veldanix.playershop.client

import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.playershop.common.PlayerShopBlockEntity
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_2509
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_5614
import net.minecraft.class_6903
import net.minecraft.class_7833
import net.minecraft.class_811
import net.minecraft.class_827
import org.joml.Matrix4f

@Environment(EnvType.CLIENT)
class PlayerShopBlockEntityRenderer(private val context: class_5614.class_5615) :
    class_827<PlayerShopBlockEntity> {
    override fun method_33893(): Int = 16

    override fun method_33892(blockEntity: PlayerShopBlockEntity, pos: class_243): Boolean {
        // The block center is compared with pos by squared distance against 256.0, so the square
        // root is never taken.
        return class_243.method_24953(blockEntity.method_11016()).method_1025(pos) <= MAX_RENDER_DISTANCE_SQ
    }

    override fun method_3569(
        entity: PlayerShopBlockEntity,
        tickDelta: Float,
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        overlay: Int,
    ) {
        val client = class_310.method_1551()
        if (client.field_1687 == null) return
        val player = client.field_1724 ?: return
        // A second squared-distance check against the local player. It returns before any item or
        // text is drawn when they are farther than 16 blocks.
        if (player.method_5649(
                entity.method_11016().method_10263() + 0.5,
                entity.method_11016().method_10264() + 0.5,
                entity.method_11016().method_10260() + 0.5,
            ) > MAX_RENDER_DISTANCE_SQ
        ) {
            return
        }

        val stack = displayStack(entity)
        // The angle comes from the clock modulo 3600 ms divided by 10, which gives 0 to 359.9
        // degrees and one full turn every 3.6 seconds. For example, 1800 ms gives 180 degrees.
        val time = System.currentTimeMillis() % 3600
        val rotation = time / 10.0f
        renderFloatingItem(stack, rotation, matrices, vertexConsumers, overlay)
        renderPrice(entity, matrices, vertexConsumers)
    }

    override fun method_3563(blockEntity: PlayerShopBlockEntity): Boolean = true

    private fun displayStack(entity: PlayerShopBlockEntity): class_1799 {
        // A blank string, a missing world, a parse error or any exception all return the same
        // fallback stack, so rendering never stops on bad data.
        if (entity.itemSerialized.isBlank()) return class_1799(class_1802.field_8357)
        return try {
            val world = class_310.method_1551().field_1687 ?: return class_1799(class_1802.field_8357)
            val nbt = class_2522.method_10718(entity.itemSerialized)
            // The parse uses the world's registries, so the string can only be decoded once a
            // world is loaded.
            val ops = class_6903.method_46632(class_2509.field_11560, world.method_30349())
            class_1799.field_24671.parse(ops, nbt).result().orElse(class_1799(class_1802.field_8357))
        } catch (_: Exception) {
            class_1799(class_1802.field_8357)
        }
    }

    private fun renderFloatingItem(
        stack: class_1799,
        rotation: Float,
        matrices: class_4587,
        vertexConsumers: class_4597,
        overlay: Int,
    ) {
        val world = class_310.method_1551().field_1687 ?: return
        // The translate, rotate and scale steps stack on the block-origin matrix and are undone by
        // the pop on 155.
        matrices.method_22903()
        matrices.method_22904(0.5, ITEM_Y_OFFSET, 0.5)
        matrices.method_22907(class_7833.field_40716.rotationDegrees(rotation))
        matrices.method_22905(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE)

        // The light argument passed to method_3569 is not used here. The item, the backdrop and
        // the text all use the same fixed light value, so the hologram's brightness does not
        // follow the block's light.
        context.method_43335().method_23178(
            stack,
            class_811.field_4318,
            15728880,
            overlay,
            matrices,
            vertexConsumers,
            world,
            0,
        )
        matrices.method_22909()
    }

    private fun renderPrice(entity: PlayerShopBlockEntity, matrices: class_4587, vertexConsumers: class_4597) {
        val textRenderer = context.method_32143()
        val hologram = hologramLines(entity)
        val priceText = hologram.priceText
        val amountText = hologram.amountText
        val priceWidth = textRenderer.method_1727(priceText)
        val amountWidth = textRenderer.method_1727(amountText)
        // The backdrop width follows the wider of the two lines. For example, widths 40 and 30
        // give left -22 and right 22 with padding 2, using integer halves.
        val maxWidth = maxOf(priceWidth, amountWidth)

        // Two lines of 10 units each, so the backdrop spans from -2 to 20 vertically.
        val height = LINE_HEIGHT * 2
        matrices.method_22903()
        matrices.method_22904(0.5, TEXT_Y_OFFSET, 0.5)
        matrices.method_22907(context.method_43334().method_24197())
        // The negative Y scale makes y grow downward. The amount line at y=10 is therefore drawn
        // below the price line at y=0. At 0.02, one text unit equals 0.02 block.
        matrices.method_22905(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE)
        drawRect(
            -maxWidth / 2 - RECT_PADDING,
            -RECT_PADDING,
            maxWidth / 2 + RECT_PADDING,
            height,
            hologram.bgColor,
            matrices,
            vertexConsumers,
        )
        drawCentered(textRenderer, priceText, 0, hologram.priceColor, matrices, vertexConsumers)
        drawCentered(textRenderer, amountText, LINE_HEIGHT, hologram.amountColor, matrices, vertexConsumers)
        matrices.method_22909()
    }

    private fun hologramLines(entity: PlayerShopBlockEntity): HologramLines {
        // Precedence is unconfigured, then inactive, then out of stock, then normal. An inactive
        // shop shows red even when it has no stock.
        if (!entity.isConfigured) {
            return HologramLines(
                priceText = "Nada",
                amountText = "(...)",
                priceColor = COLOR_GRAY,
                amountColor = COLOR_GRAY,
                bgColor = BG_EMPTY,
            )
        }

        // Infinite stock is never out of stock, even with stock 0. The amount then reads
        // "Ilimitado" instead of "x0".
        val outOfStock = !entity.infiniteStock && entity.stock <= 0
        val priceText = formatPrice(entity.price, entity.currencyKey)
        val amountText = if (entity.infiniteStock) "Ilimitado" else "x${entity.stock}"

        return if (!entity.active) {
            HologramLines(
                priceText = priceText,
                amountText = amountText,
                priceColor = COLOR_RED,
                amountColor = COLOR_RED,
                bgColor = BG_OFFLINE,
            )
        } else if (outOfStock) {
            HologramLines(
                priceText = priceText,
                amountText = amountText,
                priceColor = COLOR_YELLOW,
                amountColor = COLOR_YELLOW,
                bgColor = BG_STOCK_EMPTY,
            )
        } else {
            HologramLines(
                priceText = priceText,
                amountText = amountText,
                priceColor = COLOR_YELLOW,
                amountColor = COLOR_GRAY,
                bgColor = BG_ONLINE,
            )
        }
    }

    private fun drawRect(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        color: Int,
        matrices: class_4587,
        vertexConsumers: class_4597,
    ) {
        // Unpacks ARGB. For example, BG_OFFLINE 0x80550000 gives a=128, r=85, g=0 and b=0.
        val a = (color ushr 24) and 0xFF
        val r = (color ushr 16) and 0xFF
        val g = (color ushr 8) and 0xFF
        val b = color and 0xFF
        val matrix = matrices.method_23760().method_23761()
        val buffer: class_4588 = vertexConsumers.getBuffer(class_1921.method_49046())
        // The corners go bottom-left, bottom-right, top-right, top-left, making one quad in a
        // consistent winding.
        buffer.method_22918(matrix, left.toFloat(), bottom.toFloat(), 0.0f).method_1336(r, g, b, a).method_60803(15728880)
        buffer.method_22918(matrix, right.toFloat(), bottom.toFloat(), 0.0f).method_1336(r, g, b, a).method_60803(15728880)
        buffer.method_22918(matrix, right.toFloat(), top.toFloat(), 0.0f).method_1336(r, g, b, a).method_60803(15728880)
        buffer.method_22918(matrix, left.toFloat(), top.toFloat(), 0.0f).method_1336(r, g, b, a).method_60803(15728880)
    }

    private fun drawCentered(
        renderer: class_327,
        text: String,
        y: Int,
        color: Int,
        matrices: class_4587,
        vertexConsumers: class_4597,
    ) {
        val line = class_2561.method_43470(text)
        val width = renderer.method_27525(line)
        // Shifting x by half the text width centers the line on the block's vertical axis.
        val x = -width / 2f
        // The first pass draws the text at alpha 32 in one layer mode, and the second draws it at
        // full color in another. For example, COLOR_YELLOW becomes 0x20FFFF55 for the first pass.
        renderer.method_30882(
            line,
            x,
            y.toFloat(),
            withAlpha(color, 32),
            false,
            matrices.method_23760().method_23761(),
            vertexConsumers,
            class_327.class_6415.field_33994,
            0,
            15728880,
        )
        renderer.method_30882(
            line,
            x,
            y.toFloat(),
            color,
            false,
            matrices.method_23760().method_23761(),
            vertexConsumers,
            class_327.class_6415.field_33993,
            0,
            15728880,
        )
    }

    private fun withAlpha(color: Int, alpha: Int): Int {
        // Keeps the RGB bits and replaces the top byte with the alpha, which is clamped to 0..255.
        return (color and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)
    }

    private fun formatPrice(amount: Long, currencyKey: String): String {
        val formatted = CurrencyFormatter.format(amount)
        // The match ignores case. Unknown keys are upper-cased as a prefix, so "gems" gives "GEMS
        // " plus the formatted amount.
        return when (currencyKey.lowercase()) {
            "money" -> "$$formatted"
            "bp" -> "BP $formatted"
            "safaricoins" -> "Safari $formatted"
            "tokenseventos" -> "Tokens $formatted"
            else -> "${currencyKey.uppercase()} $formatted"
        }
    }

    private data class HologramLines(
        val priceText: String,
        val amountText: String,
        val priceColor: Int,
        val amountColor: Int,
        val bgColor: Int,
    )

    companion object {
        private const val MAX_RENDER_DISTANCE = 16
        /**
         * This equals 256.0. It is a Double so it compares directly with squared distances.
         */
        private const val MAX_RENDER_DISTANCE_SQ = MAX_RENDER_DISTANCE * MAX_RENDER_DISTANCE.toDouble()
        private const val ITEM_Y_OFFSET = 0.1
        private const val TEXT_Y_OFFSET = 0.95
        private const val ITEM_SCALE = 1.0f
        private const val TEXT_SCALE = 0.02f
        private const val LINE_HEIGHT = 10
        private const val RECT_PADDING = 2
        private const val COLOR_GRAY = 0xFFAAAAAA.toInt()
        private const val COLOR_RED = 0xFFFF5555.toInt()
        private const val COLOR_YELLOW = 0xFFFFFF55.toInt()
        /**
         * The backgrounds use alpha 0x80 (128), so they are about half transparent, while the text
         * colors use alpha 0xFF.
         */
        private const val BG_EMPTY = 0x80333333.toInt()
        private const val BG_OFFLINE = 0x80550000.toInt()
        private const val BG_STOCK_EMPTY = 0x80555500.toInt()
        private const val BG_ONLINE = 0x80000000.toInt()
    }
}
