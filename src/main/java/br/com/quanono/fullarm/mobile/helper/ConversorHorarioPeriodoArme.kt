package br.com.quanono.fullarm.mobile.helper

import br.com.quanono.fullarm.mobile.modelo.HorarioPeriodoArme

class ConversorHorarioPeriodoArme {

    companion object {
        /**
         * Expects "HH:mm". For "08:30:00", extra parts are ignored, giving 8 and 30. A missing
         * part or non-digits throws, and ranges are not checked.
         */
        fun converteHorarioPeriodoArme(data: String): HorarioPeriodoArme {
            try {
                data.split(":").toTypedArray().run {
                    val horaUm: Int = this[0].toInt()
                    val minutoUm: Int = this[1].toInt()
                    return HorarioPeriodoArme(horaUm, minutoUm)
                }
            } catch (e: Exception) {
                throw IllegalArgumentException("Could not convert data")
            }
        }
    }
}
