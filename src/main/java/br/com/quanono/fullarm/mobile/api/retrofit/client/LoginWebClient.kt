/*
 * Sends the login and phone-confirmation requests through a LoginService built from the NoAuth
 * Retrofit client, which is fetched from Koin. Each callback-style method builds a Call and hands
 * it to makeRequest. makeRequest enqueues the Call with a MakeRequestCallback that gets both the
 * caller's callback and this client. updateToken is a suspend function: it returns its result
 * through safeApiCall instead of a callback. validateNumberLinkButton reads a response body and
 * sets registerNumberOptionAvailable.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.client

import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.modelo.TokenAndUser
import br.com.quanono.fullarm.mobile.api.retrofit.service.ID_APP
import br.com.quanono.fullarm.mobile.api.retrofit.service.LoginService
import br.com.quanono.fullarm.mobile.extrator.AvisosDeLogin
import br.com.quanono.fullarm.mobile.modelo.login.CodigoConfirmacao
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.Call

class LoginWebClient : NewBaseClient(), KoinComponent {

    /**
     * The service is lazy, so the Koin lookup and the Retrofit create happen on first use, not
     * when the client is built.
     */
    val service: LoginService by lazy {
        get<RetrofitClient>()
            .getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.NoAuth)
            .create(LoginService::class.java)
    }

    internal val loginWarnings = AvisosDeLogin()

    /**
     * Starts as true. Each validateNumberLinkButton call sets it again.
     */
    var registerNumberOptionAvailable: Boolean = true

    private fun <T> makeRequest(call: Call<T>, callback: WebClientCallback<T>) {
        call.enqueue(MakeRequestCallback(callback, this))
    }

    /**
     * The flag is reset to true first, so an earlier result does not carry over. It turns false
     * when the body is not valid JSON, when "erros" is not an object (getJSONObject throws), or
     * when "erros" holds a "mobile" key. Example: {"erros":{"mobile":"x"}} gives false,
     * {"erros":{}} gives true and "abc" gives false.
     */
    internal fun validateNumberLinkButton(response: String) {
        this.registerNumberOptionAvailable = true

        try {
            val notice = JSONObject(response)
            if (notice.has("erros")) {
                if (notice.getJSONObject("erros").has("mobile")) {
                    this.registerNumberOptionAvailable = false
                }
            }
        } catch (e: Exception) {
            this.registerNumberOptionAvailable = false
        }
    }

    /**
     * The app id is sent with the number so the server can tell which app asked for the code.
     */
    fun getLoginCode(ddi: String, number: String, callback: WebClientCallback<CodigoConfirmacao>) {
        makeRequest(service.getLoginCode(ddi, number, ID_APP), callback)
    }

    fun registerNumber(user: String, pass: String, ddi: String, number: String, callback: WebClientCallback<Void>) {
        makeRequest(service.registerNumber(user, pass, ddi, number), callback)
    }

    fun confirmCode(ddi: String, number: String, code: String, callback: WebClientCallback<TokenAndUser>) {
        makeRequest(service.confirmCode(ddi, number, code), callback)
    }

    fun resendCode(id: Long?, callback: WebClientCallback<CodigoConfirmacao>) {
        makeRequest(service.resendCode(id, ID_APP), callback)
    }

    /**
     * Runs inside a coroutine. The outcome comes back wrapped in the return value, not through a
     * callback.
     */
    suspend fun updateToken(refreshToken: String): RespostaWebClient2<out TokenAndUser> {
        return safeApiCall { service.refreshToken2(refreshToken) }
    }
}
