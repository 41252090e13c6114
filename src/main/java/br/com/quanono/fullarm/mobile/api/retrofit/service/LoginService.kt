/*
 * Form-encoded login endpoints. A phone number, given as ddi and numero, gets a confirmation code.
 * confirmCode trades that code for a TokenAndUser, resendCode asks again with the id from
 * CodigoConfirmacao, and registerNumber ties a login and password to a number. refreshToken2 is a
 * suspend call that throws on a non-2xx code instead of returning a Call.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.service

import br.com.quanono.fullarm.mobile.api.retrofit.modelo.TokenAndUser
import br.com.quanono.fullarm.mobile.modelo.login.CodigoConfirmacao
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {

    @FormUrlEncoded
    @POST("v1/login/codigo")
    fun getLoginCode(@Field("ddi") ddi: String, @Field("numero") numero: String, @Field("id_app") idApp: String): Call<CodigoConfirmacao>

    @FormUrlEncoded
    @POST("v1/login/numero")
    fun registerNumber(
        @Field("login") login: String, @Field("password") password: String,
        @Field("ddi") ddi: String, @Field("numero") numero: String
    ): Call<Void>

    @FormUrlEncoded
    @POST("v1/login/confirmar")
    fun confirmCode(@Field("ddi") ddi: String, @Field("numero") numero: String, @Field("codigo") codigo: String): Call<TokenAndUser>

    /**
     * Retrofit leaves out a form field whose value is null.
     */
    @FormUrlEncoded
    @POST("v1/login/reenviar")
    fun resendCode(@Field("id") id: Long?, @Field("id_app") idApp: String): Call<CodigoConfirmacao>

    @FormUrlEncoded
    @POST("v1/login/refresh")
    suspend fun refreshToken2(@Field("refresh_token") refreshToken: String): TokenAndUser
}
