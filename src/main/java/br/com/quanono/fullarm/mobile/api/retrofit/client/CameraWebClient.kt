/*
 * Fetches camera recordings over the authenticated client and hands each result back as a LiveData
 * that receives one RespostaWebClient. The Retrofit Call is queued asynchronously. executa maps an
 * HTTP code to a Status and keeps the body. A call that could not complete becomes SEM_CONEXAO for
 * an I/O error and ERRO for anything else.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.client

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.service.CameraService
import br.com.quanono.fullarm.mobile.modelo.camera.Gravacao
import br.com.quanono.fullarm.mobile.modelo.camera.IntervaloGravacao
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class CameraWebClient(retrofitClient: RetrofitClient) {

    /**
     * The service is built once per instance, so its calls share one HTTP client.
     */
    private val service: CameraService = retrofitClient
        .getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.Auth)
        .create(CameraService::class.java)

    fun getRecordingInterval(idGravacao: Long): LiveData<RespostaWebClient<IntervaloGravacao>> =
        executa(service.getRecordingInterval(idGravacao))

    fun searchRecordings(cameraId: Long, data: String): LiveData<RespostaWebClient<List<Gravacao>>> =
        executa(service.searchRecordings(cameraId, data))

    /**
     * Posts one answer: the body with the status of the HTTP code, or SEM_CONEXAO when the call
     * could not be made.
     */
    private fun <T> executa(call: Call<T>): LiveData<RespostaWebClient<T>> =
        MutableLiveData<RespostaWebClient<T>>().also { resposta ->
            call.enqueue(object : Callback<T> {
                // On a non-2xx code body() is null, so dados is null and only status tells what
                // happened; for example, a 404 gives BAD with no data.
                override fun onResponse(call: Call<T>, response: Response<T>) =
                    resposta.postValue(RespostaWebClient(response.body(), RespostaWebClient.status(response.code())))

                override fun onFailure(call: Call<T>, t: Throwable) = resposta.postValue(
                    RespostaWebClient(
                        status = if (t is IOException) RespostaWebClient.Status.SEM_CONEXAO
                        else RespostaWebClient.Status.ERRO
                    )
                )
            })
        }
}
