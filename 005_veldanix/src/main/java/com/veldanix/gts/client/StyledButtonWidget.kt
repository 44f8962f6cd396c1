/*
 * Draws a button whose fill and border colors are picked from buttonType and method_49606, with
 * one fixed grey set used whenever field_22763 is false. The constructor passes everything except
 * buttonType to class_4185. method_48579 replaces the inherited drawing with a two-color fill, a
 * border and centred message text.
 */
package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185

@Environment(EnvType.CLIENT)
class StyledButtonWidget(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: class_2561,
    onPress: class_4185.class_4241,
    var buttonType: ButtonType = ButtonType.PRIMARY
) : class_4185(x, y, width, height, message, onPress, class_4185.field_40754) {

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The Triple is read as fill start, fill end, border. The field_22763 check comes first,
        // so when it is false, buttonType and method_49606 are never consulted.
        val (colorStart, colorEnd, borderColor) = if (!field_22763) {
            Triple(0xFF3A3A40.toInt(), 0xFF2A2A2E.toInt(), 0xFF4A4A50.toInt())
        } else when (buttonType) {
            // PRIMARY uses the same border color in both method_49606 cases; only the fill pair
            // changes.
            ButtonType.PRIMARY -> if (method_49606()) Triple(0xFF60C476.toInt(), 0xFF40A456.toInt(), 0xFF206436.toInt())
                                  else           Triple(0xFF50A466.toInt(), 0xFF308446.toInt(), 0xFF206436.toInt())
            ButtonType.DESTRUCTIVE -> if (method_49606()) Triple(0xFFFF7070.toInt(), 0xFFFF5555.toInt(), 0xFFC04040.toInt())
                                      else           Triple(0xFFFF5555.toInt(), 0xFFD03535.toInt(), 0xFFA02020.toInt())
            ButtonType.SPECIAL -> if (method_49606()) Triple(0xFF8077F0.toInt(), 0xFF6055D0.toInt(), 0xFF4035B0.toInt())
                                  else           Triple(0xFF7066E0.toInt(), 0xFF5045C0.toInt(), 0xFF3025A0.toInt())
        }

        // This call takes the far corner as method_46426() + field_22758 and method_46427() +
        // field_22759, while the border call below takes field_22758 and field_22759 directly.
        context.method_25296(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, colorStart, colorEnd)
        context.method_49601(method_46426(), method_46427(), field_22758, field_22759, borderColor)

        val textColor = if (field_22763) 0xFFFFFFFF.toInt() else 0xFFAAAAAA.toInt()
        context.method_27534(
            class_310.method_1551().field_1772,
            method_25369(),
            method_46426() + field_22758 / 2,
            method_46427() + (field_22759 - 8) / 2,
            textColor
        )
    }
}
