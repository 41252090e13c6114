/*
 * Checks error screens reached from the systems list. Losing the server leads to the no-internet
 * screen, whose retry returns to the panel. A blocked system leads to a screen that returns to the
 * list with nothing behind it. Any other panel failure keeps the panel and shows the
 * unexpected-error toast.
 */
package br.com.quanono.fullarm.mobile

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TelasDeErroTest : TesteComServidor() {
    @Test
    fun semConexaoETentarNovamenteVolta() {
        logaUsuario()
        val main = abreLista()
        servidor.shutdown()
        main.lista.performItemClick(null, 0, 0)
        espera { main.destino == R.id.sem_internet_fragment }
        main.findViewById<View>(R.id.fragment_sem_internet_tentar_novamente_button).performClick()
        assertEquals(R.id.painel_virtual_fragment, main.destino)
    }

    @Test
    fun sistemaBloqueadoVoltaParaAListaEOutraFalhaAvisa() {
        logaUsuario()
        val main = abreLista()
        // The fifth system in the server's list is expected to be blocked.
        main.lista.performItemClick(null, 4, 0)
        espera { main.destino == R.id.bloqueado_fragment }
        main.findViewById<View>(R.id.fragment_bloqueado_trocar_de_sistema).performClick()
        assertEquals(R.id.sistemas_fragment, main.destino)
        assertNull(main.nav.previousBackStackEntry)
        espera { (main.lista?.adapter?.count ?: 0) > 0 }
        // Removing the server's first panel makes opening it fail in a way that is neither blocked
        // nor offline.
        servidor.paineis.removeAt(0)
        main.lista.performItemClick(null, 0, 0)
        espera { ShadowToast.getTextOfLatestToast() == main.getString(R.string.erro_inesperado) }
        assertEquals(R.id.painel_virtual_fragment, main.destino)
    }
}
