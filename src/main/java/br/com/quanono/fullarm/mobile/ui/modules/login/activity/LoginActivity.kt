/*
 * Runs the phone-login screen by wiring four buttons to LoginWebClient calls. Each call gets its
 * callback from callback(): success runs that button's own lambda, and any failure ends in mostra
 * with the server's message or a generic one. The id of the last code requested or resent is kept
 * for the next resend. A confirmed code stores the returned session and replaces this screen with
 * MainActivity, which checks the stored login again.
 */
package br.com.quanono.fullarm.mobile.ui.modules.login.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.api.preferences.sessao.PreferencesRepository
import br.com.quanono.fullarm.mobile.api.retrofit.client.LoginWebClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.WebClientCallback
import br.com.quanono.fullarm.mobile.databinding.ActivityLoginBinding
import br.com.quanono.fullarm.mobile.ui.modules.app.activity.MainActivity
import org.koin.android.ext.android.inject

/**
 * Log in by phone: request a code, confirm it (or resend it); register the number to a login first
 * while the server offers it.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Inflated on first use, which is the setContentView call in onCreate.
     */
    private val binding by lazy { ActivityLoginBinding.inflate(layoutInflater) }
    private val webClient: LoginWebClient by inject()
    private val preferences: PreferencesRepository by inject()

    // Id of the last code sent, needed to resend it
    private var idCodigo: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Clears the message and sets the register section's visibility before any request has
        // run.
        mostra("")
        binding.activityLoginPedirCodigo.setOnClickListener {
            // A successful reply without a body leaves idCodigo null.
            webClient.getLoginCode(ddi(), numero(), callback { idCodigo = it?.id; mostra(getString(R.string.codigo_enviado)) })
        }
        binding.activityLoginReenviar.setOnClickListener {
            // Sends whatever idCodigo holds, including null when no code was requested yet on this
            // screen.
            webClient.resendCode(idCodigo, callback { idCodigo = it?.id; mostra(getString(R.string.codigo_enviado)) })
        }
        binding.activityLoginConfirmar.setOnClickListener {
            webClient.confirmCode(ddi(), numero(), binding.activityLoginCodigo.text.toString(), callback { sessao ->
                sessao?.let { preferences.salva(it) }
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing removes the login screen, so Back from the main screen does not return
                // to it.
                finish()
            })
        }
        binding.activityLoginCadastrar.setOnClickListener {
            webClient.registerNumber(
                binding.activityLoginLogin.text.toString(), binding.activityLoginSenha.text.toString(),
                ddi(), numero(), callback { mostra(getString(R.string.numero_cadastrado)) }
            )
        }
    }

    /**
     * Fields are sent as typed, with no trimming or validation here.
     */
    private fun ddi() = binding.activityLoginDdi.text.toString()

    private fun numero() = binding.activityLoginNumero.text.toString()

    private fun <T> callback(aoSucesso: (T?) -> Unit): WebClientCallback<T> = object : WebClientCallback<T> {
        override fun sucesso(resposta: T?) = aoSucesso(resposta)
        // An empty server message is replaced by the generic error text.
        override fun falha(mensagem: String) = mostra(mensagem.ifEmpty { getString(R.string.erro_inesperado) })
    }

    private fun mostra(mensagem: String) {
        binding.activityLoginMensagem.text = mensagem
        // The flag is read again on every message, so the register section follows the client's
        // latest value after each reply.
        binding.activityLoginCadastro.isVisible = webClient.registerNumberOptionAvailable
    }
}
