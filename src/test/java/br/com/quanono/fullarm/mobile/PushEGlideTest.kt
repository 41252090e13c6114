/*
 * Checks two network paths against the test server. One registers a push token through PushService
 * and reads back the form fields the server recorded. The other has GlideUtil.loadImage deliver
 * either a decoded bitmap or null to its callback.
 */
package br.com.quanono.fullarm.mobile

import android.graphics.Bitmap
import android.graphics.Color
import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.service.PushService
import br.com.quanono.fullarm.mobile.ui.imagem.glide.GlideUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RuntimeEnvironment.getApplication
import java.io.File

class PushEGlideTest : TesteComServidor() {
    @Test
    fun registraPush() {
        val resposta = get<RetrofitClient>(RetrofitClient::class.java).getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.NoAuth)
            .create(PushService::class.java).registrarPush("1", "u", "t").execute()
        // The server answers 204 with no body. The form fields it recorded are checked next.
        assertEquals(204, resposta.code())
        // idApp is not among registrarPush's arguments, yet it must reach the server with the same
        // value logaUsuario sends as id_app.
        assertEquals(listOf("1", "u", "t", "63"), servidor.registrosPush.single().run { listOf(get("id_usuario"), get("uuid"), get("token"), get("idApp")) })
    }

    @Test
    fun glideEntregaBitmapOuNull() {
        val png = File(getApplication().cacheDir, "a.png")
        // Writes a solid blue 4×4 PNG to the cache dir, so a successful load reads blue at (0,0).
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val recebidos = mutableListOf<Int?>()
        // The D-Guard image needs a bearer token that a plain URL lacks: 401, null
        for (url in listOf("file://$png", "http://localhost:8080/v1/dguard/1/imagem")) {
            // The callback comes asynchronously. Waiting for each result before the next load
            // keeps the list in URL order.
            GlideUtil.loadImage(getApplication(), url) { recebidos += it?.getPixel(0, 0) }
            espera { recebidos.size == if (url.startsWith("file")) 1 else 2 }
        }
        assertEquals(listOf(Color.BLUE, null), recebidos)
    }
}
