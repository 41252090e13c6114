/*
 * Loads the account's panels and then its modules through the authenticated client, and exposes
 * both as read-only LiveData. Each call goes through carrega. carrega wraps the call in
 * safeApiCall, stores a successful result and hands any error to TratadorDeErros. MainActivity
 * turns the handler's destination into navigation.
 */
package br.com.quanono.fullarm.mobile.ui.modules.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.NewBaseClient
import br.com.quanono.fullarm.mobile.api.retrofit.service.PainelService
import br.com.quanono.fullarm.mobile.application.TratadorDeErros
import br.com.quanono.fullarm.mobile.modelo.Modulos
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual
import kotlinx.coroutines.launch

class MainViewModel(
    retrofitClient: RetrofitClient,
    private val tratador: TratadorDeErros
) : ViewModel() {

    private val service = retrofitClient
        .getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.Auth)
        .create(PainelService::class.java)
    private val client = NewBaseClient()

    private val mPaineis = MutableLiveData<List<PainelVirtual>>()
    val paineis: LiveData<List<PainelVirtual>> = mPaineis

    private val mModulos = MutableLiveData<Modulos>()
    val modulos: LiveData<Modulos> = mModulos

    /**
     * Loads the panels, then the modules; the first failure goes to the tratador.
     */
    fun atualiza() {
        viewModelScope.launch {
            // A failed panel load skips the modules. So at most one error reaches the handler per
            // refresh, and the old modules stay.
            if (carrega(mPaineis) { service.getPaineis() }) carrega(mModulos) { service.getModulos() }
        }
    }

    private suspend fun <T> carrega(destino: MutableLiveData<T>, call: suspend () -> T): Boolean {
        val resposta = client.safeApiCall(call)
        val erro = resposta.error
        // On failure the LiveData keeps its previous value; observers see no change, only the
        // handler's reaction.
        if (erro == null) destino.value = resposta.data else tratador.trata(erro)
        return erro == null
    }
}
