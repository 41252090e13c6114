package br.com.quanono.fullarm.mobile

import android.os.Looper
import br.com.quanono.fullarm.mobile.api.preferences.sessao.PreferencesRepository
import br.com.quanono.fullarm.mobile.api.retrofit.modelo.TokenAndUser
import br.com.quanono.fullarm.stubs.ServidorSubstituto
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs each test with the app as the manifest starts it and a fresh stand-in server on url_api's port.
 */
@RunWith(RobolectricTestRunner::class)
abstract class TesteComServidor {
    val servidor = ServidorSubstituto()

    @Before
    fun iniciaServidor() = servidor.start()

    @After
    fun paraServidor() {
        servidor.shutdown()
        stopKoin()
    }

    /** Logs the stand-in's user in through the server, as LoginActivity would, and stores the session. */
    fun logaUsuario() {
        fun envia(caminho: String, vararg campos: Pair<String, String>) = OkHttpClient().newCall(
            Request.Builder().url("http://localhost:8080/v1/login/$caminho")
                .post(FormBody.Builder().apply { campos.forEach { add(it.first, it.second) } }.build()).build()
        ).execute().body!!.string()
        envia("codigo", "ddi" to "55", "numero" to NUMERO, "id_app" to "63")
        val sessao = envia("confirmar", "ddi" to "55", "numero" to NUMERO, "codigo" to servidor.ultimoCodigo(NUMERO)!!)
        get<PreferencesRepository>(PreferencesRepository::class.java)
            .salva(jacksonObjectMapper().readValue(sessao, TokenAndUser::class.java))
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s at most). */
    fun espera(condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        while (!condicao()) {
            check(System.currentTimeMillis() < limite) { "a condição não chegou" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    companion object {
        const val NUMERO = "11999990000"
    }
}
