/*
 * Talks to the automation API over the authenticated client. getAllDevices returns the device
 * list, or an error, through safeApiCall. enviaComando sends a command on the IO dispatcher, adds
 * the returned command id to a thread-safe queue and publishes any failure on requestError. Other
 * code can then ask whether a command id came from this phone and remove it once handled.
 * limpaErro resets the error.
 */
package br.com.quanono.fullarm.mobile.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.NewBaseClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.RespostaWebClient2
import br.com.quanono.fullarm.mobile.api.retrofit.modelo.Device
import br.com.quanono.fullarm.mobile.api.retrofit.service.AutomacaoService
import br.com.quanono.fullarm.mobile.modelo.automacao.EnviarComando
import br.com.quanono.fullarm.mobile.resource.ErrorState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentLinkedQueue

class AutomacaoRepository(retrofitClient: RetrofitClient) : NewBaseClient() {

    private val service: AutomacaoService = retrofitClient
        .getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.Auth)
        .create(AutomacaoService::class.java)

    // Ids of the commands sent from this phone
    private val comandosEnviados = ConcurrentLinkedQueue<Int>()

    private val mRequestError = MutableLiveData<ErrorState?>()
    val requestError: LiveData<ErrorState?> = mRequestError

    suspend fun getAllDevices(): RespostaWebClient2<List<Device>> = safeApiCall { service.getDevices() }

    /**
     * Posts true when the API took the command, whose id then joins the queue; a failure posts
     * false and the error to requestError.
     */
    fun enviaComando(comando: EnviarComando): LiveData<Boolean> = MutableLiveData<Boolean>().also { enviado ->
        CoroutineScope(Dispatchers.IO).launch {
            val resposta = safeApiCall { service.enviaComando(comando) }
            // Only a successful answer carries an id to queue.
            resposta.data?.id?.let { comandosEnviados.add(it) }
            resposta.error?.let { mRequestError.postValue(it) }
            // The value is true exactly when safeApiCall returned no error.
            enviado.postValue(resposta.error == null)
        }
    }

    fun commandWasSentFromThisDevice(id: Int): Boolean = comandosEnviados.contains(id)

    /**
     * Removes one occurrence of the id and returns whether it was present.
     */
    fun removeCommandFromQueue(id: Int): Boolean = comandosEnviados.remove(id)

    fun limpaErro() {
        // setValue must run on the main thread, unlike the postValue calls above.
        mRequestError.value = null
    }
}
