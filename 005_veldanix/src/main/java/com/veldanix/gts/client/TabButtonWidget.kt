/*
 * Draws a tab button tied to a GtsScreen.Tab and shaded by the selected flag and by method_49606,
 * with its text centred the same way as StyledButtonWidget.
 */
package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185

/**
 * Height is fixed at 20, and the plain String message is wrapped with class_2561.method_43470.
 * selected is a var that is read on every draw.
 */
@Environment(EnvType.CLIENT)
class TabButtonWidget(
    x: Int,
    y: Int,
    width: Int,
    message: String,
    val tab: GtsScreen.Tab,
    var selected: Boolean,
    onPress: class_4185.class_4241
) : class_4185(x, y, width, 20, class_2561.method_43470(message), onPress, class_4185.field_40754) {

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // selected is tested before method_49606, so a selected tab keeps its selected colors even
        // when method_49606 is also true.
        val colorStart = when {
            selected   -> 0xFF5A5A60.toInt()
            method_49606()  -> 0xFF3E3E42.toInt()
            else       -> 0xFF2A2A2E.toInt()
        }
        val colorEnd = when {
            selected   -> 0xFF4A4A50.toInt()
            method_49606()  -> 0xFF2A2A2E.toInt()
            else       -> 0xFF1E1E22.toInt()
        }
        context.method_25296(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, colorStart, colorEnd)
        // Unlike StyledButtonWidget, the border color here never varies with state.
        context.method_49601(method_46426(), method_46427(), field_22758, field_22759, 0xFF4A4A50.toInt())

        // Text brightness follows selected alone; method_49606 does not affect it.
        val textColor = if (selected) 0xFFFFFFFF.toInt() else 0xFFAAAAAA.toInt()
        context.method_27534(
            class_310.method_1551().field_1772,
            method_25369(),
            method_46426() + field_22758 / 2,
            method_46427() + (field_22759 - 8) / 2,
            textColor
        )
    }
}
