/*
 * A button that steps through GtsScreen.RarityFilter values on each press and reports the new one
 * through onFilter. Its label is the base message followed by the current filter's name. The press
 * action passed to the superclass is empty; method_25306 is overridden to advance the cycle, and
 * method_48579 draws a flat custom look.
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
class RarityFilterButtonWidget(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val baseMessage: class_2561,
    private val textRenderer: class_327,
    private val onFilter: (GtsScreen.RarityFilter) -> Unit
) : class_4185(x, y, width, height, baseMessage, { _ -> }, class_4185.field_40754) {

    private var currentFilter = GtsScreen.RarityFilter.ALL
    private val filterCycle = listOf(
        GtsScreen.RarityFilter.ALL,
        GtsScreen.RarityFilter.COMMON,
        GtsScreen.RarityFilter.LEGENDARY,
        GtsScreen.RarityFilter.MYTHICAL
    )

    init {
        updateMessage()
    }

    override fun method_25306() {
        val currentIdx = filterCycle.indexOf(currentFilter)
        // The cycle wraps: from MYTHICAL at index 3 the next is (3+1)%4 = 0, ALL. A filter not in
        // the list gives index -1, which also lands on ALL.
        currentFilter = filterCycle[(currentIdx + 1) % filterCycle.size]
        updateMessage()
        // The label changes before the callback runs, so the caller sees the button already
        // showing the new filter.
        onFilter(currentFilter)
    }

    private fun updateMessage() {
        val filterName = when (currentFilter) {
            GtsScreen.RarityFilter.ALL -> "Todos"
            GtsScreen.RarityFilter.COMMON -> "Comuns"
            GtsScreen.RarityFilter.LEGENDARY -> "Lendários"
            GtsScreen.RarityFilter.MYTHICAL -> "Míticos"
        }
        // The label is rebuilt from baseMessage each time as base + ": " + the filter name in its
        // own style.
        method_25355(baseMessage.method_27661().method_27693(": ").method_10852(class_2561.method_43470(filterName).method_27692(class_124.field_1075)))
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
