/*
 * Opens the main screen only when a login is stored, and sends app-wide navigation requests to the
 * navigation host. Without a login it starts LoginActivity and finishes before any layout or
 * observer exists. Otherwise it follows two sources: the error handler's destination and the
 * failed token-renewal flag. Both end in navegaPara.
 */
package br.com.quanono.fullarm.mobile.ui.modules.app.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.api.preferences.sessao.PreferencesRepository
import br.com.quanono.fullarm.mobile.application.TratadorDeErros
import br.com.quanono.fullarm.mobile.ui.modules.login.activity.LoginActivity
import org.koin.android.ext.android.inject

/**
 * Hosts the navigation graph; its fragments share MainViewModel through activityViewModel().
 */
class MainActivity : AppCompatActivity() {

    private val preferences: PreferencesRepository by inject()
    private val tratador: TratadorDeErros by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs before setContentView, so a user who is not logged in never sees the
        // layout and the observers below are never registered.
        if (!preferences.estaLogado()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        tratador.destino.observe(this) { destino ->
            destino?.let {
                navegaPara(it)
                // The destination is cleared only after a non-null one was handled. This keeps the
                // same screen from being opened again for a value that was already acted on.
                tratador.limpaDestino()
            }
        }
        preferences.couldNotRenewAuth.observe(this) { naoRenovou ->
            if (naoRenovou) navegaPara(R.id.fail_to_refresh_token_fragment)
        }
    }

    private fun navegaPara(destino: Int) {
        // The cast holds only after setContentView, because nav_host_fragment comes from
        // activity_main.
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // A screen already shown is not stacked again
        if (navController.currentDestination?.id != destino) navController.navigate(destino)
    }
}
