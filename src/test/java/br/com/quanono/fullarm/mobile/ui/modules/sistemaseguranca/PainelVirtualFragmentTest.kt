/*
 * Drives the virtual panel fragment in a logged-in MainActivity against the test server, opening
 * panels by name from the systems list. Status taps open the command drawer, whose state is read
 * from its layout height. Buttons send commands that the server records by tipo and inhibited
 * sectors, and the status text follows the server's state. abre keeps one activity across calls by
 * going back to the list, so a test can switch panels or pick up server-side module changes.
 */
package br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca

import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.TesteComServidor
import br.com.quanono.fullarm.mobile.nav
import br.com.quanono.fullarm.mobile.ui.modules.app.activity.MainActivity
import br.com.quanono.fullarm.mobile.ui.modules.app.viewmodel.MainViewModel
import com.google.android.material.shape.MaterialShapeDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class PainelVirtualFragmentTest : TesteComServidor() {
    private lateinit var a: MainActivity
    private fun v(id: Int): View = a.findViewById(id)
    private fun toca(id: Int) = v(id).performClick()
    private fun visivel(id: Int) = v(id).visibility == View.VISIBLE
    private fun status() = (v(R.id.fragment_painel_virtual_status_text_view) as TextView).text.toString()
    /**
     * A height of 0 means the drawer is closed, and a positive height means it is open.
     */
    private fun gaveta() = v(R.id.fragment_painel_virtual_comandos).layoutParams.height
    /**
     * The commands the server recorded, as (tipo, setores) pairs.
     */
    private fun comandos() = servidor.comandos.values.map { it["tipo"] to it["setores"] }

    /** Opens the panel from the systems list as the app does (going back to the list after the first). */
    private fun abre(nome: String) {
        // Later calls return from the panel to the list instead of building a new activity.
        if (::a.isInitialized) a.onBackPressedDispatcher.onBackPressed()
        else { logaUsuario(); a = Robolectric.buildActivity(MainActivity::class.java).setup().get() }
        val modulos = a.getViewModel<MainViewModel>().modulos
        // Also waits for the modules to match the server's accidental-trigger flag, so a change to
        // it is seen before the panel opens.
        espera { modulos.value?.disparoAcidental?.isAtivo == servidor.disparoAcidentalAtivo && a.findViewById<ListView>(R.id.fragment_sistemas_lista) != null }
        (v(R.id.fragment_sistemas_lista) as ListView).run {
            // Finds the row by its text. first throws if no row has that name.
            performItemClick(null, (0 until count).first { getItemAtPosition(it).toString() == nome }, 0)
        }
        // The description showing the name means that panel has loaded.
        espera { a.findViewById<TextView>(R.id.fragment_painel_virtual_descricao)?.text?.toString() == nome }
    }

    @Test
    fun armaInibindoOSetorMarcadoEDesarma() {
        abre("Casa")
        val setores = v(R.id.fragment_painel_virtual_setores_list_view) as ListView
        espera { setores.childCount > 0 }
        // Ticks the first sector's inhibit box before arming, which is expected to send sector 1
        // with the command.
        setores.getChildAt(0).findViewById<CheckBox>(R.id.item_setor_inibir).performClick()
        toca(R.id.fragment_painel_virtual_status)
        assertTrue(gaveta() > 0)
        toca(R.id.fragment_painel_virtual_armar)
        // Sending a command closes the drawer straight away.
        assertEquals(0, gaveta())
        espera { status() == a.getString(R.string.comando_aguardando) }
        // While a command is pending, the status view takes no taps.
        assertFalse(v(R.id.fragment_painel_virtual_status).hasOnClickListeners())
        espera { status() == a.getString(R.string.status_painel_armado) }
        assertTrue(visivel(R.id.fragment_painel_virtual_desarmar) && !visivel(R.id.fragment_painel_virtual_armar))
        toca(R.id.fragment_painel_virtual_status)
        toca(R.id.fragment_painel_virtual_desarmar)
        espera { status() == a.getString(R.string.status_painel_desarmado) }
        // Arming sent tipo 3 with sector 1 inhibited, then disarming sent tipo 2 with no sectors.
        assertEquals(listOf(3 to listOf(1), 2 to null), comandos())
        // The test expects one analytics log per command sent.
        assertEquals(2, ShadowLog.getLogsForTag("AnalyticsEvents").size)
    }

    @Test
    fun voltandoAoPainelStatusEGavetaUsamANovaTela() {
        abre("Casa")
        toca(R.id.fragment_painel_virtual_status)
        // Leaves the panel with the drawer open and comes back, to check the status and drawer are
        // bound to the new view.
        a.nav.navigate(R.id.sem_internet_fragment)
        espera { a.findViewById<View>(R.id.fragment_sem_internet_tentar_novamente_button) != null }
        toca(R.id.fragment_sem_internet_tentar_novamente_button)
        espera { a.findViewById<TextView>(R.id.fragment_painel_virtual_descricao)?.text?.toString() == "Casa" }
        assertEquals(a.getString(R.string.status_painel_desarmado), status())
        toca(R.id.fragment_painel_virtual_status)
        assertTrue(gaveta() > 0)
    }

    @Test
    fun armeRecusadoPorSetorAbertoArmaInibindoPeloDialogo() {
        abre("Casa")
        toca(R.id.fragment_painel_virtual_armar)
        espera { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialogo = ShadowDialog.getLatestDialog()
        val mensagem = dialogo.findViewById<TextView>(R.id.custom_dialog_message_text_view).text
        // The refusal message names the open sector.
        assertTrue(mensagem.contains("Porta da sala"))
        dialogo.findViewById<View>(R.id.custom_dialog_positive_button).performClick()
        espera { status() == a.getString(R.string.status_painel_armado) }
        assertFalse(dialogo.isShowing)
        // First a plain tipo 1 arm that the server refuses, then tipo 3 inhibiting sector 1 from
        // the dialog.
        assertEquals(listOf(1 to null, 3 to listOf(1)), comandos())
    }

    @Test
    fun toqueLongoMostraDesarmeSobCoacao() {
        abre("Loja")
        v(R.id.fragment_painel_virtual_status).performLongClick()
        // A long press opens the drawer with the duress button showing, while disarm and
        // accidental trigger stay hidden.
        assertTrue(gaveta() > 0 && visivel(R.id.fragment_painel_virtual_desarmar_sob_coacao))
        assertFalse(visivel(R.id.fragment_painel_virtual_desarmar) || visivel(R.id.fragment_painel_virtual_disparo_acidental))
        toca(R.id.fragment_painel_virtual_desarmar_sob_coacao)
        espera { status() == a.getString(R.string.status_painel_desarmado) }
        assertEquals(listOf(40 to null), comandos())
    }

    @Test
    fun disparoAcidentalSoComPainelDisparadoEModuloAtivo() {
        // With the module off the button stays hidden on Loja. Turning the module on and reopening
        // shows it.
        servidor.disparoAcidentalAtivo = false
        abre("Loja")
        assertFalse(visivel(R.id.fragment_painel_virtual_disparo_acidental))
        servidor.disparoAcidentalAtivo = true
        abre("Loja")
        assertTrue(visivel(R.id.fragment_painel_virtual_disparo_acidental))
        toca(R.id.fragment_painel_virtual_disparo_acidental)
        espera { status() == a.getString(R.string.status_painel_desarmado) }
        // Once the panel is disarmed, the button hides again.
        assertFalse(visivel(R.id.fragment_painel_virtual_disparo_acidental))
        assertEquals(listOf(43 to null), comandos())
    }

    @Test
    fun sireneSegueOServidorEAlterna() {
        abre("Casa")
        // MaterialButton.setBackgroundColor tints the shape inside its background
        fun tintas(d: Drawable?): List<Int?> = when (d) {
            is MaterialShapeDrawable -> listOf(d.tintList?.defaultColor)
            is LayerDrawable -> (0 until d.numberOfLayers).flatMap { tintas(d.getDrawable(it)) }
            is DrawableWrapper -> tintas(d.drawable)
            else -> listOf()
        }
        // True when the colour is among the tints found in the siren button's background layers.
        fun cor(id: Int) = a.getColor(id) in tintas(v(R.id.fragment_painel_virtual_sirene).background)
        // The siren starts light grey and turns red after a tap. The second tap returns it to
        // grey, sending tipo 56 and then tipo 57.
        espera { cor(R.color.cinzaClaro) }
        toca(R.id.fragment_painel_virtual_sirene)
        espera { cor(R.color.vermelho) }
        toca(R.id.fragment_painel_virtual_sirene)
        espera { cor(R.color.cinzaClaro) }
        assertEquals(listOf(56 to null, 57 to null), comandos())
    }

    @Test
    fun semComandosMostraAvisoEDesconectadoIgnoraToque() {
        abre("Garagem")
        // Garagem has no commands, so the siren is hidden and a status tap shows a snackbar
        // warning instead of the drawer.
        assertFalse(visivel(R.id.fragment_painel_virtual_sirene))
        toca(R.id.fragment_painel_virtual_status)
        val aviso = a.getString(R.string.panel_without_comand_warning)
        espera { a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == aviso }
        // Sitio is disconnected, so neither a tap nor a long press opens the drawer.
        abre("Sitio")
        toca(R.id.fragment_painel_virtual_status)
        v(R.id.fragment_painel_virtual_status).performLongClick()
        assertEquals(0, gaveta())
        assertEquals(a.getString(R.string.status_painel_desconectado), status())
    }
}
