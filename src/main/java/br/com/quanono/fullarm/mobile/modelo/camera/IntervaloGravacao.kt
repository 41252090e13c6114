package br.com.quanono.fullarm.mobile.modelo.camera

import br.com.quanono.fullarm.mobile.extension.toDate
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Calendar

@JsonIgnoreProperties(ignoreUnknown = true)
class IntervaloGravacao {
    var inicio = ""
    var fim = ""

    /**
     * Assigning a calendar sets that calendar's time to inicio (or fim); text that does not parse
     * leaves it unchanged.
     */
    var calendarInicio: Calendar? = null
        set(value) {
            field = value?.apply { inicio.toDate()?.let { time = it } }
        }

    var calendarFim: Calendar? = null
        set(value) {
            field = value?.apply { fim.toDate()?.let { time = it } }
        }
}
