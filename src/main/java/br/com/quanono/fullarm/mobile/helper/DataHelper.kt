/*
 * Builds a Calendar on the day of dataAtual at a HorarioPeriodoArme time, with seconds zeroed.
 */
package br.com.quanono.fullarm.mobile.helper

import br.com.quanono.fullarm.mobile.modelo.HorarioPeriodoArme
import java.util.Calendar

class DataHelper {

    companion object {
        fun converteHorarioPeriodoArmeParaData(periodoArme: HorarioPeriodoArme, dataAtual: Calendar): Calendar {
            // A fresh instance in the default zone is filled, so dataAtual is left unchanged. For
            // example, 5 March at 18:40:12 with 07:30 gives 5 March 07:30:00.000.
            val calendarioAtualizado = Calendar.getInstance()
            calendarioAtualizado[Calendar.YEAR] = dataAtual[Calendar.YEAR]
            calendarioAtualizado[Calendar.DATE] = dataAtual[Calendar.DATE]
            calendarioAtualizado[Calendar.MONTH] = dataAtual[Calendar.MONTH]
            calendarioAtualizado[Calendar.HOUR_OF_DAY] = periodoArme.hora
            calendarioAtualizado[Calendar.MINUTE] = periodoArme.minuto
            calendarioAtualizado[Calendar.SECOND] = 0
            calendarioAtualizado[Calendar.MILLISECOND] = 0
            return calendarioAtualizado
        }
    }

}
