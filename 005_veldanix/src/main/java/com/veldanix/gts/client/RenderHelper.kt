/*
 * Shared, stateless drawing routines for the GTS screens. They draw panels, inset boxes, list
 * rows, label/value pills and a vertical scrollbar, all from filled rectangles and outlines on the
 * given context. Callers pass position and size on every call.
 */
package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
object RenderHelper {
    fun drawPanel(context: class_332, x: Int, y: Int, width: Int, height: Int) {
        // Layered from the outside in: a 1-px outline, a fill, an inner outline inset 1 px, then a
        // fill inset 2 px.
        context.method_49601(x, y, width, height, 0xFF000000.toInt())
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF1E1E22.toInt())
        context.method_49601(x + 1, y + 1, width - 2, height - 2, 0xFF3A3A40.toInt())
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF2A2A2E.toInt())
    }

    fun drawInset(context: class_332, x: Int, y: Int, width: Int, height: Int) {
        context.method_25294(x, y, x + width, y + height, 0x40000000)
        context.method_49601(x, y, width, height, 0x80000000.toInt())
    }

    fun drawListEntry(context: class_332, x: Int, y: Int, width: Int, height: Int, selected: Boolean, hovered: Boolean) {
        val color = when {
            selected -> 0xFF5A5A60.toInt()
            hovered -> 0xFF3E3E42.toInt()
            else -> 0
        }
        // Selected takes priority over hovered. With neither, nothing is drawn and the background
        // shows through.
        if (color != 0) {
            context.method_25294(x, y, x + width, y + height, color)
        }
    }

    fun drawInfoPill(context: class_332, textRenderer: class_327, x: Int, y: Int, width: Int, label: String, value: class_2561) {
        context.method_25294(x, y, x + width, y + 20, 0x40000000)
        context.method_49601(x, y, width, 20, 0x80000000.toInt())
        val labelText = class_2561.method_43470(label).method_27692(class_124.field_1080)
        context.method_51439(textRenderer, labelText, x + 5, y + 6, 0xFFFFFF, true)
        val textWidth = textRenderer.method_27525(value)
        // The value is right-aligned 5 px from the pill's right edge using its measured width.
        context.method_51439(textRenderer, value, x + width - textWidth - 5, y + 6, 0xFFFFFF, true)
    }

    fun drawScrollbar(context: class_332, x: Int, y: Int, height: Int, scrollOffset: Double, contentHeight: Int) {
        // No bar is drawn when the content fits, which also prevents division by zero below.
        if (contentHeight <= height) return
        // Thumb height scales with the visible fraction, with a 10-px minimum: height 100 and
        // content 400 give 100*100/400 = 25.
        val scrollBarHeight = Math.max(10, (height * height / contentHeight))
        // Maps scrollOffset from 0 to contentHeight-height onto the track. Continuing the example,
        // an offset of 150 gives y + 150*75/300 = y + 37.5, drawn at y + 37.
        val scrollBarY = y + (scrollOffset * (height - scrollBarHeight) / (contentHeight - height))
        context.method_25294(x, y, x + 4, y + height, 0x80000000.toInt())
        context.method_25294(x, scrollBarY.toInt(), x + 4, scrollBarY.toInt() + scrollBarHeight, 0xFF888888.toInt())
    }
}
