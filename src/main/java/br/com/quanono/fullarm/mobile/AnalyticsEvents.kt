package br.com.quanono.fullarm.mobile

import android.util.Log

/**
 * Stands in for the analytics service, which is not rebuilt: each event is written to the log.
 */
class AnalyticsEvents {

    fun eventoPainel(idPainel: Int, comando: Int, enviado: Boolean, viaAtalho: Boolean) {
        Log.i("AnalyticsEvents", "painel=$idPainel comando=$comando enviado=$enviado atalho=$viaAtalho")
    }
}
