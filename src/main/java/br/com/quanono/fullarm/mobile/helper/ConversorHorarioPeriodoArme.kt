/*
 * Parses "07:30" into HorarioPeriodoArme with hora 7 and minuto 30.
 */
package br.com.quanono.fullarm.mobile.helper

import br.com.quanono.fullarm.mobile.modelo.HorarioPeriodoArme

class ConversorHorarioPeriodoArme {

    companion object {
        fun converteHorarioPeriodoArme(data: String): HorarioPeriodoArme {
            try {
                data.split(":").toTypedArray().run {
                    return HorarioPeriodoArme(hora = this[0].toInt(), minuto = this[1].toInt())
                }
            } catch (e: Exception) {
                // A missing colon or a non-numeric part becomes IllegalArgumentException. Parts
                // after minuto are ignored.
                throw IllegalArgumentException("Could not convert data")
            }
        }
    }
}
