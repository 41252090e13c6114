/*
 * Declares the app id constant and a Retrofit interface that registers a push token with a
 * form-encoded POST to v1/device. The device fields have default values, so a Kotlin caller only
 * has to pass the user id, uuid and token.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.service

import android.os.Build
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The id of this app on the server, sent on push and login requests.
 */
const val ID_APP = "63"

interface PushService {
    @FormUrlEncoded
    @POST("v1/device")
    fun registrarPush(
            @Field("id_usuario") id_usuario: String,
            @Field("uuid") uuid: String,
            @Field("token") token: String,
            @Field("descricao") descricao: String = Build.MODEL,
            @Field("platform") platform: String = "Android",
            @Field("version") version: String = Build.VERSION.RELEASE,
            @Field("versionApp") versionApp: String = "2.23.1",
            @Field("idApp") idApp: String = ID_APP
    ): Call<ResponseBody>
}
