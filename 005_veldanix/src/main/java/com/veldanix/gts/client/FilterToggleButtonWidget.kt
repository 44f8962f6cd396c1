/*
 * Button that flips a private on/off flag on each press and passes the new state to onToggle. The
 * base press action is an empty lambda, so onToggle is the only effect. The flag starts off and
 * changes only through presses.
 */
package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4185

@Environment(EnvType.CLIENT)
class FilterToggleButtonWidget(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: class_2561,
    private val textRenderer: class_327,
    private val onToggle: (Boolean) -> Unit
) : class_4185(x, y, width, height, message, {}, class_4185.field_40754) {
    private var toggled: Boolean = false

    override fun method_25306() {
        toggled = !toggled
        onToggle(toggled)
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Green when on, lighter grey when hovered, otherwise dark grey; a translucent black
        // border is drawn over the fill.
        val buttonColor = if (toggled) 0xFF50A466.toInt()
                         else if (method_49606()) 0xFF3E3E42.toInt()
                         else 0xFF2A2A2E.toInt()

        context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, buttonColor)
        context.method_49601(method_46426(), method_46427(), field_22758, field_22759, 0x80000000.toInt())

        val textX = method_46426() + field_22758 / 2
        // Centres an 8 px text line vertically; a 20 px tall button puts the text 6 px below its
        // top.
        val textY = method_46427() + (field_22759 - 8) / 2
        context.method_27534(
            textRenderer,
            method_25369(),
            textX,
            textY,
            0xFFFFFFFF.toInt()
        )
    }
}
