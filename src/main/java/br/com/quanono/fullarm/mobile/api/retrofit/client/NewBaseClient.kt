package br.com.quanono.fullarm.mobile.api.retrofit.client

import br.com.quanono.fullarm.mobile.resource.ErrorState
import retrofit2.HttpException
import java.io.IOException

open class NewBaseClient {

    /**
     * Runs the call and wraps its body, or the kind of failure: no connection, 401, 403 or other.
     */
    suspend fun <T> safeApiCall(call: suspend () -> T): RespostaWebClient2<T> = try {
        RespostaWebClient2(data = call())
    } catch (e: HttpException) {
        RespostaWebClient2(error = ErrorState(RespostaWebClient.status(e.code()), e.response()?.errorBody()?.string() ?: ""))
    } catch (e: IOException) {
        RespostaWebClient2(error = ErrorState(RespostaWebClient.Status.SEM_CONEXAO))
    }
}
