/*
 * Tests login and session handling against the test server. It covers how LoginWebClient turns
 * error bodies into messages and decides whether to offer number registration, and the
 * register-then-resend flow on LoginActivity. It also covers expired tokens: renewal that succeeds
 * silently, and a revoked refresh token. The revoked case must lead to the session-lost screen, a
 * retry that clears the flag, and a logout back to LoginActivity.
 */
package br.com.quanono.fullarm.mobile

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import br.com.quanono.fullarm.mobile.api.preferences.sessao.PreferencesRepository
import br.com.quanono.fullarm.mobile.api.retrofit.client.LoginWebClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.MakeRequestCallback
import br.com.quanono.fullarm.mobile.api.retrofit.client.WebClientCallback
import br.com.quanono.fullarm.mobile.modelo.login.CodigoConfirmacao
import br.com.quanono.fullarm.mobile.ui.modules.login.activity.LoginActivity
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response

class SessaoTest : TesteComServidor() {
    /**
     * A getter, so each use looks the repository up in the current test's Koin context.
     */
    private val preferences get() = koin<PreferencesRepository>()

    @Test
    fun textosDeErroDoLogin() {
        val client = koin<LoginWebClient>()
        var mensagem = ""
        val callback = object : WebClientCallback<CodigoConfirmacao> {
            override fun sucesso(resposta: CodigoConfirmacao?) {}
            override fun falha(texto: String) { mensagem = texto }
        }
        fun falha(corpo: String): String {
            // Feeds a 422 response straight into the callback, paired with a call that is never
            // executed, so only the error-body handling runs.
            MakeRequestCallback(callback, client).onResponse(client.service.getLoginCode("", "", ""), Response.error(422, corpo.toResponseBody()))
            return mensagem
        }
        // The mobile and erro texts are joined by a newline with mobile first, and the unrelated x
        // key is dropped.
        assertEquals("Número inválido\nCódigo inválido", falha("""{"erros":{"erro":"Código inválido","x":"y","mobile":"Número inválido"}}"""))
        // A mobile error turns the register-number option off.
        assertFalse(client.registerNumberOptionAvailable)
        assertEquals("Sem erros", falha("""{"mensagem":"Sem erros"}"""))
        // A body that is not JSON gives an empty message.
        assertEquals("", falha("<html>502</html>"))
        // With the server down, the request fails at the network level and the callback must
        // report no connection.
        servidor.shutdown()
        client.getLoginCode("55", NUMERO, callback)
        espera { mensagem == "Sem conexão" }
    }

    @Test
    fun cadastraONumeroEReenviaOCodigo() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val tela = login.tela()
        // Clears the message first, so the wait cannot pass on text left over from the step
        // before.
        fun toca(botao: View, texto: String) {
            tela.activityLoginMensagem.text = ""
            botao.performClick()
            espera { tela.activityLoginMensagem.text == texto }
        }
        tela.activityLoginNumero.setText("123")
        // A too-short number is expected to be rejected without showing the register form.
        toca(tela.activityLoginPedirCodigo, "Número inválido")
        assertFalse(tela.activityLoginCadastro.isVisible)
        tela.activityLoginNumero.setText("11988887777")
        // An unknown number brings up the register form with login and password fields.
        toca(tela.activityLoginPedirCodigo, "Número não cadastrado")
        assertTrue(tela.activityLoginCadastro.isVisible)
        tela.activityLoginLogin.setText("demo")
        tela.activityLoginSenha.setText("demo123")
        toca(tela.activityLoginCadastrar, login.getString(R.string.numero_cadastrado))
        // Once registered, the number can request a code, and the resend button must give the same
        // message.
        toca(tela.activityLoginPedirCodigo, login.getString(R.string.codigo_enviado))
        toca(tela.activityLoginReenviar, login.getString(R.string.codigo_enviado))
    }

    @Test
    fun validateNumberLinkButton() {
        val client = koin<LoginWebClient>()
        // Pairs of body and whether the option must be offered. A mobile error hides it, and so do
        // non-JSON text and an erros that is not an object. Other errors, or an empty object,
        // offer it.
        for ((corpo, oferece) in listOf("""{"erros":{"mobile":"x"}}""" to false, """{"erros":{"erro":"x"}}""" to true,
            "não é JSON" to false, """{"erros":"x"}""" to false, "{}" to true)) {
            client.validateNumberLinkButton(corpo)
            // The body is used as the assertion message, so a failure names its case.
            assertEquals(corpo, oferece, client.registerNumberOptionAvailable)
        }
    }

    @Test
    fun renovaOTokenNum401() {
        logaUsuario()
        val antigo = preferences.token
        // Tokens expire before MainActivity starts. Its first list request therefore gets a 401
        // and must renew the token while staying on the list.
        servidor.expiraTokens()
        val main = abreLista()
        assertNotEquals(antigo, preferences.token)
        assertEquals(R.id.sistemas_fragment, main.destino)
        assertFalse(preferences.couldNotRenewAuth.value!!)
    }

    @Test
    fun semRenovarMostraASessaoPerdida() {
        logaUsuario()
        val main = abreLista()
        // Expiring and revoking after the list is shown makes the panel request the one that
        // cannot renew.
        servidor.expiraTokens()
        servidor.revogaRefreshTokens()
        main.lista.performItemClick(null, 0, 0)
        espera { main.destino == R.id.fail_to_refresh_token_fragment }
        assertTrue(preferences.couldNotRenewAuth.value!!)
        Thread.sleep(300) // the error handler's own report of the 401 comes after the flag
        shadowOf(Looper.getMainLooper()).idle()
        // The retry is expected to reach the panel and set the flag back to false.
        main.findViewById<View>(R.id.fragment_expirado_tentar_novamente).performClick()
        espera { main.destino == R.id.painel_virtual_fragment && preferences.couldNotRenewAuth.value == false }
        // Going back from the panel returns to the failure screen, which is still on the back
        // stack.
        main.onBackPressedDispatcher.onBackPressed()
        espera { main.destino == R.id.fail_to_refresh_token_fragment }
        main.findViewById<View>(R.id.fragment_expirado_ir_para_login).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the logout dialog must clear the session and start LoginActivity.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(preferences.estaLogado())
        main.proxima(LoginActivity::class.java)
    }
}
