/*
 * Keeps one panel, sends commands to it and follows each command's progress. If a panel was given,
 * it is loaded at creation and reloaded after every command, and so is the siren state when the
 * initial panel offers the siren. sendCommand answers through its own LiveData and then polls the
 * command. States of the command sent last go to statusComando(); states of older commands, whose
 * polling is still running, go to uncaughtPanelStatusMessage. Every request goes through chama,
 * which sends failures to TratadorDeErros and yields null, so callers only test for null.
 */
package br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.NewBaseClient
import br.com.quanono.fullarm.mobile.api.retrofit.service.PainelService
import br.com.quanono.fullarm.mobile.application.TratadorDeErros
import br.com.quanono.fullarm.mobile.modelo.Comando
import br.com.quanono.fullarm.mobile.modelo.EnvioComandoPainel
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual
import br.com.quanono.fullarm.mobile.resource.ResourceComando

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class PainelViewModel(
    painel: PainelVirtual?,
    retrofitClient: RetrofitClient,
    private val tratador: TratadorDeErros
) : ViewModel() {

    private val service = retrofitClient
        .getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.Auth)
        .create(PainelService::class.java)
    private val client = NewBaseClient()

    /**
     * The panel in hand: the one given (an empty one without it), then each one loaded.
     */
    var painelVirtual = painel ?: PainelVirtual()
        /**
         * Outside code can change it only through atualizaStatus.
         */
        private set

    /**
     * Exists only when a panel was given. Without one, painel is null and carregaPainel never
     * loads anything.
     */
    private val mPainel = painel?.let { MutableLiveData(it) }
    val painel: LiveData<PainelVirtual>? = mPainel

    /**
     * Holds the raw value of painelVirtual's status, set by atualizaStatus.
     */
    val status = MutableLiveData<Int>()

    /**
     * Decided once from the initial panel. When the siren is not offered, sirene is null and is
     * never requested.
     */
    private val mSirene = if (painelVirtual.comandos_disponiveis.acionamento_sirene) MutableLiveData<Boolean>() else null
    val sirene: LiveData<Boolean>? = mSirene

    private val mStatusComando = MutableLiveData<ResourceComando<Comando>>()

    /**
     * States of this panel's earlier commands, still followed after a newer one was sent.
     */
    private val mUncaught = MutableSharedFlow<ResourceComando<Comando>>()
    /**
     * A shared flow with no replay: states emitted while nobody collects are lost, and emit waits
     * for the collectors that are present.
     */
    val uncaughtPanelStatusMessage: Flow<ResourceComando<Comando>> = mUncaught

    // The command whose states go to statusComando()
    private var idAcompanhado: Int? = null

    init {
        // Runs after all properties above are set, because carregaPainel reads mPainel and
        // mSirene.
        carregaPainel()
    }

    fun get_status() = painelVirtual.getStatus().rawValue

    fun atualizaStatus(painel: PainelVirtual) {
        painelVirtual = painel
        // Setting value needs the main thread.
        status.value = get_status()
    }

    fun statusComando(): LiveData<ResourceComando<Comando>> = mStatusComando

    /**
     * True when the API took the command; its states then come through statusComando().
     */
    fun sendCommand(tipo: Int, setores: List<Int>? = null): LiveData<Boolean> =
        MutableLiveData<Boolean>().also { enviado ->
            viewModelScope.launch {
                val comando = chama { service.enviaComando(painelVirtual.id, EnvioComandoPainel(tipo, setores)) }
                enviado.value = comando != null
                // Polling runs in the same coroutine after enviado is set, so the caller learns of
                // acceptance before the first state arrives.
                comando?.let { acompanha(it) }
            }
        }

    // Asks for the command every second until it is done (3) or failed (4), then reloads the panel.
    private suspend fun acompanha(inicial: Comando) {
        // A newer command takes over. Example: while command 5 is polling, sending command 6 sets
        // this to 6, and from then on command 5's states go to the shared flow.
        idAcompanhado = inicial.id
        var comando: Comando? = inicial
        while (comando != null) {
            val fim = comando.status == 3 || comando.status == 4
            // The second flag marks the end and the third a failure; status 3 gives (true, false),
            // status 4 gives (true, true).
            publica(inicial.id, ResourceComando(comando, fim, comando.status == 4))
            if (fim) break
            delay(1000)
            comando = chama { service.getComando(inicial.id ?: 0) }
            // A failed poll publishes an ended state with no command. The loop then stops, because
            // comando is null.
            if (comando == null) publica(inicial.id, ResourceComando(null, true))
        }
        // Runs after success, failure or a lost poll alike.
        carregaPainel()
    }

    private suspend fun publica(id: Int?, estado: ResourceComando<Comando>) {
        // The comparison is made at each state, not once at the start. Because of this, a loop
        // switches to the shared flow as soon as a newer command is sent.
        if (id == idAcompanhado) mStatusComando.value = estado else mUncaught.emit(estado)
    }

    private fun carregaPainel() {
        // With no panel LiveData there is nothing to load.
        val painel = mPainel ?: return
        viewModelScope.launch {
            // A failed panel load returns before the siren request.
            painel.value = chama { service.getPainel(painelVirtual.id) } ?: return@launch
            mSirene?.let { sirene -> chama { service.getSirene(painelVirtual.id) }?.let { sirene.value = it.ativa } }
        }
    }

    // The answer, or null after handing the failure to the error handler
    private suspend fun <T> chama(call: suspend () -> T): T? =
        client.safeApiCall(call).also { resposta -> resposta.error?.let { tratador.trata(it) } }.data
}
