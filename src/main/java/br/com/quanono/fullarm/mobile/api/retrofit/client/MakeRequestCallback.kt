/*
 * Adapts a Retrofit Callback to WebClientCallback. A 2xx passes the body to sucesso. Any other
 * code passes LoginWebClient's message for the error body to falha. A call that could not be made
 * passes the no-connection text.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.client

import android.content.Context
import br.com.quanono.fullarm.mobile.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MakeRequestCallback<T>(
    private val callback: WebClientCallback<T>,
    private val client: LoginWebClient
) : Callback<T>, KoinComponent {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            callback.sucesso(response.body())
        } else {
            // The error body can be read only once
            val texto = response.errorBody()?.string() ?: ""
            // validateNumberLinkButton gets the same error text before the message is chosen.
            client.validateNumberLinkButton(texto)
            callback.falha(client.loginWarnings.pegaMensagem(texto))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.falha(get<Context>().getString(R.string.no_connection))
    }
}
