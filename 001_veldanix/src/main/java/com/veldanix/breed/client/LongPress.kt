package com.veldanix.breed.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Detector de "manter pressionado": arma no clique e mede o tempo desde então. Quem usa só **consulta**.
 *
 * [consumiu] devolve o estado **uma vez** ao soltar e desarma.
 */
@Environment(EnvType.CLIENT)
class LongPress(
    private val limiarMs: Long = LIMIAR_MS,
    private val toleranciaPx: Int = 4,
) {
    private var pressionado = false
    private var inicio = 0L
    private var origemX = 0
    private var origemY = 0
    private var moveu = false

    /** Última posição do ponteiro. */
    var x = 0
        private set
    var y = 0
        private set

    /** Arma a medição a partir desta posição. */
    fun press(mx: Int, my: Int) {
        pressionado = true
        moveu = false
        inicio = System.currentTimeMillis()
        // Origin stays fixed for the tolerance check while x and y follow the pointer.
        x = mx.also { origemX = it }
        y = my.also { origemY = it }
    }

    /** A posição segue o ponteiro; passar da tolerância invalida a pressão. */
    fun moveu(mx: Int, my: Int) {
        if (!pressionado) return
        x = mx
        y = my
        // The check is per axis and strict. With tolerance 4, a 4-pixel drift still counts as
        // still. Once set, moveu stays until the next press, release or cancel.
        if (kotlin.math.abs(mx - origemX) > toleranciaPx || kotlin.math.abs(my - origemY) > toleranciaPx) moveu = true
    }

    /** Segurando e parado até o limiar. Só lê — quem usa não precisa desarmar. */
    fun ativo(): Boolean = pressionado && !moveu && System.currentTimeMillis() - inicio >= limiarMs

    /** Soltou: devolve se estava ativo e desarma. */
    fun consumiu(): Boolean {
        // Read before disarming, because afterwards ativo() would always be false.
        val ativo = ativo()
        pressionado = false
        moveu = false
        return ativo
    }

    /** Desarma sem usar. */
    fun cancela() {
        pressionado = false
        moveu = false
    }

    companion object {
        const val LIMIAR_MS = 350L
    }
}
