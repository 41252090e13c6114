/*
 * Suspend endpoints for the alarm panels. Each returns the parsed body or throws on a non-2xx
 * code, and NewBaseClient.safeApiCall turns that throw into an error. enviaComando returns the
 * Comando the API took, and getComando can later look that command up by its id.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.service

import br.com.quanono.fullarm.mobile.modelo.Comando
import br.com.quanono.fullarm.mobile.modelo.EnvioComandoPainel
import br.com.quanono.fullarm.mobile.modelo.Modulos
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual
import br.com.quanono.fullarm.mobile.modelo.Sirene
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PainelService {

    @GET("v1/paineis")
    suspend fun getPaineis(): List<PainelVirtual>

    @GET("v1/paineis/{id}")
    suspend fun getPainel(@Path("id") id: Int): PainelVirtual

    @GET("v1/paineis/{id}/sirene")
    suspend fun getSirene(@Path("id") id: Int): Sirene

    @POST("v1/paineis/{id}/comandos")
    suspend fun enviaComando(@Path("id") id: Int, @Body comando: EnvioComandoPainel): Comando

    @GET("v1/comandos/{id}")
    suspend fun getComando(@Path("id") id: Int): Comando

    @GET("v1/modulos")
    suspend fun getModulos(): Modulos
}
