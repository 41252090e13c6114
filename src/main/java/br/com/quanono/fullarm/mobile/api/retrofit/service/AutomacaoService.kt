package br.com.quanono.fullarm.mobile.api.retrofit.service

import br.com.quanono.fullarm.mobile.modelo.AtalhoDashboard
import br.com.quanono.fullarm.mobile.modelo.Comando
import br.com.quanono.fullarm.mobile.modelo.automacao.EnviarComando
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AutomacaoService {
    @GET("v1/dispositivos")
    suspend fun getDevices(): List<AtalhoDashboard>

    /**
     * The answer carries only the id of the command the API took.
     */
    @POST("v1/dispositivos/comandos")
    suspend fun enviaComando(@Body comando: EnviarComando): Comando
}
