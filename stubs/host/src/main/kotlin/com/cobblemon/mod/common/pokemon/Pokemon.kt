// Stand-in for Cobblemon's Pokemon: the members the mod reads, as plain properties a caller can set.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.moves.MoveSet
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.pokeball.PokeBall
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import net.minecraft.class_2960
import net.minecraft.class_5250

class Pokemon {
    var species: Species = Species("Bulbasaur", class_2960.method_60655("cobblemon", "bulbasaur"))
    var form: FormData = FormData()
    var shiny: Boolean = false
    var gender: Gender = Gender.GENDERLESS
    var level: Int = 1
    var nickname: class_5250? = null
    var caughtBall: PokeBall = PokeBall(class_2960.method_60655("cobblemon", "poke_ball"))
    var nature: Nature = Nature(class_2960.method_60655("cobblemon", "hardy"))
    var ability: Ability = Ability()
    var status: PersistentStatusContainer? = null
    var moveSet: MoveSet = MoveSet()
    var ivs: IVs = IVs()
    var evs: EVs = EVs()
    /**
     * The types here are a settable list, empty unless set and not tied to the form, whereas
     * Cobblemon's Pokemon takes its types from its form.
     */
    var types: List<ElementalType> = emptyList()
    var teraType: TeraType = TeraType("normal")
    var scaleModifier: Float = 1f
    var tradeable: Boolean = true
    var forcedAspects: Set<String> = emptySet()
    var aspects: Set<String> = emptySet()
        private set

    /** The aspects are the forced ones (the stand-in has no others). */
    fun updateAspects() { aspects = forcedAspects }
}
