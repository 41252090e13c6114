/*
 * Holds the state of a camera's recordings screen. It keeps the selected day as a Calendar in
 * `data` and exposes the recordings fetched for that day in `gravacoes`. `getIntervaloGravacao`
 * asks the web client for the camera's recording interval and moves the selected day to the end of
 * that interval, or to today if no interval came back. It then calls `getGravacoes`, which formats
 * the selected day as year-month-day and fills `gravacoes` with the server's answer.
 * `atualizaData` changes fields of that same Calendar in place and republishes it.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.viewmodel

import android.content.res.Resources
import android.os.Build
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import br.com.quanono.fullarm.mobile.api.retrofit.client.CameraWebClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.RespostaWebClient
import br.com.quanono.fullarm.mobile.application.TratadorDeErros
import br.com.quanono.fullarm.mobile.modelo.camera.Camera
import br.com.quanono.fullarm.mobile.modelo.camera.Gravacao
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GravacoesViewModel(
    private val camera: Camera,
    private val webClient: CameraWebClient,
    private val tratador: TratadorDeErros
) :
    ViewModel() {

    /**
     * Selected day and time; `init` sets it, so `getGravacoes` can rely on it not being null.
     */
    val data = MutableLiveData<Calendar>()
    val gravacoes = MediatorLiveData<List<Gravacao>>()

    /**
     * Lazy so the locale is looked up on first use; on API 24 and later it takes the system's
     * first configured locale, otherwise the default locale.
     */
    private val formatoParaServidor: SimpleDateFormat by lazy {
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            Locale.getDefault()
        }
        SimpleDateFormat("yyyy-MM-dd", locale)
    }
    val inicioIntervalo: Calendar = Calendar.getInstance()
    val fimIntervalo: Calendar = Calendar.getInstance()

    /**
     * The starting value keeps the current date and hour with minutes and seconds at zero;
     * milliseconds are left as they are.
     */
    init {
        val calendar: Calendar = Calendar.getInstance()
        calendar.apply {
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        data.value = calendar
    }

    fun getIntervaloGravacao() {
        val mediator = webClient.getRecordingInterval(camera.id_gravacao)
        mediator.observeForever {
            val dados = it.dados
            if (dados != null) {
                // The response gets this ViewModel's interval calendars; the day, month and year
                // for `atualizaData` are then read from `fimIntervalo`.
                dados.calendarInicio = inicioIntervalo
                dados.calendarFim = fimIntervalo
                atualizaData(
                    dia = fimIntervalo[Calendar.DAY_OF_MONTH],
                    mes = fimIntervalo[Calendar.MONTH],
                    ano = fimIntervalo[Calendar.YEAR]
                )
                getGravacoes()
            } else {
                val rightNow = Calendar.getInstance()
                atualizaData(
                    dia = rightNow[Calendar.DAY_OF_MONTH],
                    mes = rightNow[Calendar.MONTH],
                    ano = rightNow[Calendar.YEAR]
                )
                getGravacoes()
            }
        }
    }

    fun getGravacoes() {
        val mediator = webClient.searchRecordings(
            camera.id,
            formatoParaServidor.format(data.value!!.time)
        )
        mediator.observeForever(object : Observer<RespostaWebClient<List<Gravacao>>> {
            override fun onChanged(resposta: RespostaWebClient<List<Gravacao>>) {
                when (resposta.status) {
                    // On SUCCESS the list is published; BAD clears the list without calling the
                    // error handler, and any other status clears it and passes the status on.
                    RespostaWebClient.Status.SUCCESS -> gravacoes.value =
                        resposta.dados
                    RespostaWebClient.Status.BAD -> gravacoes.value = null
                    else -> {
                        gravacoes.value = null
                        tratador.trata(resposta.status)
                    }
                }
                // The observer removes itself after its first response, so each call handles
                // exactly one answer.
                mediator.removeObserver(this)
            }
        })
    }

    /**
     * Only non-null arguments change the Calendar; MONTH is zero-based, so `mes = 0` means
     * January.
     */
    fun atualizaData(
        ano: Int? = null, mes: Int? = null, dia: Int? = null,
        hora: Int? = null, minuto: Int? = null
    ) {
        val calendar: Calendar? = data.value
        if (ano != null) {
            calendar?.set(Calendar.YEAR, ano)
        }
        if (mes != null) {
            calendar?.set(Calendar.MONTH, mes)
        }
        if (dia != null) {
            calendar?.set(Calendar.DAY_OF_MONTH, dia)
        }
        if (minuto != null) {
            calendar?.set(Calendar.MINUTE, minuto)
        }
        if (hora != null) {
            calendar?.set(Calendar.HOUR_OF_DAY, hora)
        }
        if (calendar != null) {
            // Setting the same instance again still notifies observers, because `setValue` always
            // dispatches.
            data.value = calendar
        }
    }
}
