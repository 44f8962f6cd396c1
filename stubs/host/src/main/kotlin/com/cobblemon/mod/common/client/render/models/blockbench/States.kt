// Stand-in for Cobblemon's model states: PosableState and FloatingState, the state a profile model is drawn
// with. The aspects can be set as a property or with setCurrentAspects, as Cobblemon's class allows.
package com.cobblemon.mod.common.client.render.models.blockbench

open class PosableState {
    @set:JvmName("assignCurrentAspects")
    var currentAspects: Set<String> = emptySet()

    fun setCurrentAspects(aspects: Set<String>) {
        currentAspects = aspects
    }
}

open class FloatingState : PosableState()
