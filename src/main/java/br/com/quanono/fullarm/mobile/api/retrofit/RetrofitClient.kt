/*
 * Builds Retrofit instances for the API address held in resources, with Jackson skipping unknown
 * JSON fields. For the Auth type, the HTTP client stamps every request with the stored bearer
 * token. On a 401 it renews the token through LoginWebClient, saves the new session and retries
 * once. If renewal fails, it raises the preferences flag and lets the 401 through. Each call
 * builds a separate OkHttpClient.
 */
package br.com.quanono.fullarm.mobile.api.retrofit

import android.content.Context
import androidx.core.content.ContextCompat
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.api.preferences.sessao.PreferencesRepository
import br.com.quanono.fullarm.mobile.api.retrofit.client.LoginWebClient
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitClient(private val context: Context, private val preferences: PreferencesRepository) : KoinComponent {

    private val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun getRetrofitWithHttpClient(type: ClientType): Retrofit {
        val http = OkHttpClient.Builder()
        if (type == ClientType.Auth) {
            // The token is read when the request is sent, so the next request uses a renewal that
            // another call has saved.
            http.addInterceptor { chain -> chain.proceed(comToken(chain.request())) }
            http.authenticator { _, response -> renova(response) }
        }
        // Callbacks of Call.enqueue run on the main thread, as on a device
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.url_api))
            .client(http.build())
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .addConverterFactory(JacksonConverterFactory.create(mapper))
            .build()
    }

    private fun comToken(request: Request) =
        request.newBuilder().header("Authorization", "Bearer ${preferences.token}").build()

    /**
     * On a 401 renews the token once and repeats the call; null gives the 401 to the caller.
     * Synchronized so that calls failing together renew only once.
     */
    @Synchronized
    private fun renova(response: Response): Request? {
        // A response that already has a prior response, such as the retry made below, is not
        // retried again, so a second 401 goes to the caller.
        if (response.priorResponse != null) return null
        // If the failed request carried an older token than the stored one, another call has
        // already renewed it, so the request is only repeated with the current token.
        if (response.request.header("Authorization") == "Bearer ${preferences.token}") {
            // runBlocking holds this OkHttp thread, and the lock, until the refresh call returns.
            val tokens = runBlocking { get<LoginWebClient>().updateToken(preferences.refreshToken) }.data
            if (tokens == null) {
                preferences.postCouldNotRenewAuth(true)
                return null
            }
            preferences.salva(tokens)
        }
        return comToken(response.request)
    }

    companion object {
        enum class ClientType { NoAuth, Auth }
    }
}
