package br.com.quanono.fullarm.mobile.application

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.api.retrofit.client.RespostaWebClient
import br.com.quanono.fullarm.mobile.resource.ErrorState

/**
 * Turns a failed call into the screen that shows it; MainActivity observes [destino] and navigates.
 */
class TratadorDeErros(private val context: Context) {

    private val mDestino = MutableLiveData<Int?>()
    val destino: LiveData<Int?> = mDestino

    fun trata(erro: ErrorState) = trata(erro.status)

    fun trata(status: RespostaWebClient.Status) {
        when (status) {
            RespostaWebClient.Status.SEM_CONEXAO -> mDestino.postValue(R.id.sem_internet_fragment)
            RespostaWebClient.Status.BLOQUEADO -> mDestino.postValue(R.id.bloqueado_fragment)
            RespostaWebClient.Status.NAO_AUTORIZADO -> mDestino.postValue(R.id.fail_to_refresh_token_fragment)
            else -> Toast.makeText(context, R.string.erro_inesperado, Toast.LENGTH_SHORT).show()
        }
    }

    // Called once the destination is shown, so a new observer does not get it again
    fun limpaDestino() {
        mDestino.value = null
    }
}
