/*
 * Exposes the automation repository's device list and command operations to the UI, and routes
 * repository errors. updateDevices fetches in viewModelScope. It posts either the list or null,
 * and on failure also emits the error on the errors flow. A permanent observer on
 * repository.requestError is registered in init and removed in onCleared. It passes each non-null
 * error to the handler and then calls limpaErro. The command methods delegate straight to the
 * repository.
 */
package br.com.quanono.fullarm.mobile.ui.modules.automacao.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.quanono.fullarm.mobile.api.retrofit.modelo.Device
import br.com.quanono.fullarm.mobile.application.TratadorDeErros
import br.com.quanono.fullarm.mobile.modelo.automacao.EnviarComando
import br.com.quanono.fullarm.mobile.repository.AutomacaoRepository
import br.com.quanono.fullarm.mobile.resource.ErrorState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class AutomacaoViewModel(
    private val repository: AutomacaoRepository,
    private val tratador: TratadorDeErros
) : ViewModel() {

    private val mDevices = MutableLiveData<List<Device>?>()
    val devices: LiveData<List<Device>?> = mDevices

    private val mErrors = MutableSharedFlow<ErrorState>()
    val errors: SharedFlow<ErrorState> = mErrors

    /**
     * The handler runs before limpaErro, so it sees the error before the repository clears it;
     * null emissions are ignored.
     */
    private val observadorDeErro = Observer<ErrorState?> {
        it?.let {
            tratador.trata(it)
            repository.limpaErro()
        }
    }

    init {
        // observeForever needs no lifecycle owner, so the observer stays registered until
        // onCleared removes it.
        repository.requestError.observeForever(observadorDeErro)
    }

    // The repository outlives this view model, so its observer goes with it
    override fun onCleared() {
        repository.requestError.removeObserver(observadorDeErro)
    }

    /**
     * Returns the same devices LiveData at once, and the result arrives later. On failure
     * observers receive null rather than an empty list.
     */
    fun updateDevices(): LiveData<List<Device>?> {
        viewModelScope.launch {
            val resposta = repository.getAllDevices()
            if (resposta.error == null) {
                mDevices.postValue(resposta.data)
            } else {
                // A MutableSharedFlow created with defaults has no replay or buffer, so this error
                // is dropped if nothing is collecting errors at that moment.
                mErrors.emit(resposta.error)
                mDevices.postValue(null)
            }
        }

        return devices
    }


    fun enviarComando(comando: EnviarComando): LiveData<Boolean> =
        repository.enviaComando(comando)


    fun commandWasSentFromThisDevice(commandId: Int): Boolean =
        repository.commandWasSentFromThisDevice(commandId)

    fun removeCommandFromSentQueue(commandId: Int): Boolean {
        return repository.removeCommandFromQueue(commandId)
    }
}
