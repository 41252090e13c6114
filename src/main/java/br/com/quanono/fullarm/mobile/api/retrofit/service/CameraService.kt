/*
 * Retrofit endpoints for cameras. The recording interval and a day's recordings come back as Calls
 * for CameraWebClient's callbacks. The dguard image is a suspend call that returns a raw body.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.service

import br.com.quanono.fullarm.mobile.modelo.camera.Gravacao
import br.com.quanono.fullarm.mobile.modelo.camera.IntervaloGravacao
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CameraService {
    @GET("v1/cameras/{id_gravacao}/intervalo")
    fun getRecordingInterval(@Path("id_gravacao") idGravacao: Long): Call<IntervaloGravacao>

    /**
     * data is yyyy-MM-dd.
     */
    @GET("v1/cameras/{id}/gravacoes")
    fun searchRecordings(@Path("id") cameraId: Long, @Query("data") data: String): Call<List<Gravacao>>

    /**
     * The raw body is an open stream that the caller must read and close.
     */
    @GET("v1/dguard/{id}/imagem")
    suspend fun getDguardImage(@Path("id") id: Long): ResponseBody
}
