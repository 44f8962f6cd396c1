/*
 * A button that steps through GtsScreen.SortMode values on each press and reports the new mode
 * through onSort. Its label is the base message followed by the mode's text. The superclass press
 * action is empty; method_25306 advances the cycle, and method_48579 draws the same flat style as
 * RarityFilterButtonWidget.
 */
package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4185

@Environment(EnvType.CLIENT)
class SortButtonWidget(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val baseMessage: class_2561,
    private val textRenderer: class_327,
    private val onSort: (GtsScreen.SortMode) -> Unit
) : class_4185(x, y, width, height, baseMessage, { _ -> }, class_4185.field_40754) {

    private var currentSort = GtsScreen.SortMode.NONE
    private val sortCycle = listOf(
        GtsScreen.SortMode.NONE,
        GtsScreen.SortMode.PRICE_ASC,
        GtsScreen.SortMode.PRICE_DESC,
        GtsScreen.SortMode.NAME_AZ
    )

    init {
        updateMessage()
    }

    override fun method_25306() {
        val currentIdx = sortCycle.indexOf(currentSort)
        // The cycle wraps: from NAME_AZ at index 3 the next is (3+1)%4 = 0, NONE. A mode not in
        // the list gives index -1 and also restarts at NONE.
        currentSort = sortCycle[(currentIdx + 1) % sortCycle.size]
        updateMessage()
        // The label changes before the callback runs, so the button already shows the mode the
        // caller receives.
        onSort(currentSort)
    }

    private fun updateMessage() {
        val sortText = when (currentSort) {
            GtsScreen.SortMode.NONE -> "Padrão"
            GtsScreen.SortMode.PRICE_ASC -> "Preço ⬆"
            GtsScreen.SortMode.PRICE_DESC -> "Preço ⬇"
            GtsScreen.SortMode.NAME_AZ -> "Nome A-Z"
        }
        // The label is rebuilt from baseMessage each time as base + ": " + the mode text in its
        // own style.
        method_25355(baseMessage.method_27661().method_27693(": ").method_10852(class_2561.method_43470(sortText).method_27692(class_124.field_1054)))
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val bgColor = if (method_49606()) 0xFF3E3E42.toInt() else 0xFF2A2A2E.toInt()
        context.method_25294(method_46426(), method_46427(), method_46426() + this.field_22758, method_46427() + this.field_22759, bgColor)
        context.method_49601(method_46426(), method_46427(), this.field_22758, this.field_22759, 0x80000000.toInt())
        // The text is centred horizontally and offset (height-8)/2 down, which is 6 px on a 20-px
        // button.
        context.method_27534(textRenderer, method_25369(), method_46426() + this.field_22758 / 2, method_46427() + (this.field_22759 - 8) / 2, -1)
    }
}
