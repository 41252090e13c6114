/*
 * Drives the app's start-up under Robolectric against the test server. A fresh MainActivity hands
 * off to LoginActivity. The test asks for a code, sends a wrong one, then sends the server's real
 * one, and reopens MainActivity from the intent the login started. It then prints the first panel
 * as one line of text. The top-level helpers here are shared by every test in the package: Koin
 * lookup, the next started activity, the login binding, and MainActivity's list, nav host and
 * current destination.
 */
package br.com.quanono.fullarm.mobile

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import br.com.quanono.fullarm.mobile.databinding.ActivityLoginBinding
import br.com.quanono.fullarm.mobile.databinding.FragmentPainelVirtualBinding
import br.com.quanono.fullarm.mobile.databinding.ItemSetorBinding
import br.com.quanono.fullarm.mobile.ui.modules.app.activity.MainActivity
import br.com.quanono.fullarm.mobile.ui.modules.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Reads from Koin's global context, so it only works between app start-up and the stopKoin that
 * TesteComServidor runs after each test.
 */
inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
/**
 * Takes and removes the next intent started from this activity, and fails unless it targets the
 * given class. A second call therefore sees the following intent.
 */
fun Activity.proxima(classe: Class<*>) = shadowOf(this).nextStartedActivity.also { assertEquals(classe.name, it.component?.className) }
/**
 * Binds to the first child of the content frame, which is the root view LoginActivity set as its
 * content.
 */
fun LoginActivity.tela() = ActivityLoginBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
/**
 * findViewById gives null until the systems fragment's view exists, which is why abreLista reads
 * it with ?.
 */
val MainActivity.lista get() = findViewById<ListView>(R.id.fragment_sistemas_lista)
val MainActivity.host get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
val MainActivity.nav get() = host.navController
/**
 * Null until the nav graph has a current destination. Tests compare it with R.id destination ids.
 */
val MainActivity.destino get() = nav.currentDestination?.id

/** Opens MainActivity (with the intent given) and waits for the system list. */
fun TesteComServidor.abreLista(intent: android.content.Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { a -> espera { (a.lista?.adapter?.count ?: 0) > 0 } }

/** The README's start command: log in through LoginActivity, open the first system, print its panel. */
class InicioDoAppTest : TesteComServidor() {
    @Test
    fun logaEAbreOPrimeiroSistema() {
        // Started with no user logged in, MainActivity is expected to start LoginActivity. proxima
        // checks this, and the login screen is built from that very intent.
        val inicio = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java, inicio.proxima(LoginActivity::class.java)).setup().get()
        val tela = login.tela()
        tela.activityLoginNumero.setText(NUMERO)
        tela.activityLoginPedirCodigo.performClick()
        // The code request is asynchronous, so espera runs the looper until the sent-code message
        // appears.
        espera { tela.activityLoginMensagem.text == login.getString(R.string.codigo_enviado) }
        fun confirma(codigo: String?) = tela.run { activityLoginCodigo.setText(codigo); activityLoginConfirmar.performClick() }
        // A wrong code goes first, so the server's rejection text must show before the real code
        // is tried.
        confirma("0000000")
        espera { tela.activityLoginMensagem.text == "Código inválido" }
        // ultimoCodigo gives the code the server issued for NUMERO in the request above.
        confirma(servidor.ultimoCodigo(NUMERO))
        // Login finishing shows it has started MainActivity, whose intent proxima then takes.
        espera { login.isFinishing }
        val main = abreLista(login.proxima(MainActivity::class.java))
        main.lista.performItemClick(null, 0, 0)
        // The item click navigates to the panel. Idling the main looper lets the navigation and
        // fragment transaction finish before the view is bound.
        shadowOf(Looper.getMainLooper()).idle()
        // The nav host's primary navigation fragment is the destination now shown, here the
        // virtual panel.
        FragmentPainelVirtualBinding.bind(main.host.childFragmentManager.primaryNavigationFragment!!.requireView()).run {
            // Each row is built straight from the adapter rather than read from laid-out children,
            // so every sector counts whatever the layout has drawn.
            val setores = fragmentPainelVirtualSetoresListView.run {
                (0 until adapter.count).map { ItemSetorBinding.bind(adapter.getView(it, null, this)).run { "${itemSetorDescricao.text}: ${itemSetorEstado.text}" } }
            }
            // Only visible buttons are kept, so the list shows which commands the panel offers in
            // its current state.
            val botoes = listOf(fragmentPainelVirtualArmar, fragmentPainelVirtualArmarStay, fragmentPainelVirtualDesarmar,
                fragmentPainelVirtualDesarmarSobCoacao, fragmentPainelVirtualDisparoAcidental, fragmentPainelVirtualSirene)
                .filter { it.isVisible }.map { it.text }
            val painel = "${fragmentPainelVirtualDescricao.text} | ${fragmentPainelVirtualViaDeConexao.text} | ${fragmentPainelVirtualStatusTextView.text} | $setores | $botoes"
            println(painel)
            // The expected line for the Casa panel: disarmed, over ETH, two sectors and three
            // visible commands.
            assertEquals("Casa | Via de conexão: ETH | Desarmado | [Porta da sala: Aberto, Câmera do quintal: Fechado] | [Armar, Armar stay, Sirene]", painel)
        }
    }
}
