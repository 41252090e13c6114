/*
 * Tests the automation view model and the scenario and action list adapters against the test
 * server set up by TesteComServidor. The view-model tests log in, wait on LiveData with espera,
 * and then shut the server down to check how a lost connection is reported. The adapter tests host
 * each adapter with naTela and read its rows through the RecyclerView helpers from CamerasTest.
 * Expected strings come from the server data and the app's resources.
 */
package br.com.quanono.fullarm.mobile

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.quanono.fullarm.mobile.api.retrofit.client.RespostaWebClient.Status.SEM_CONEXAO
import br.com.quanono.fullarm.mobile.application.TratadorDeErros
import br.com.quanono.fullarm.mobile.modelo.AtalhoDashboard
import br.com.quanono.fullarm.mobile.modelo.Scenario
import br.com.quanono.fullarm.mobile.modelo.action.ActionTriggerModel
import br.com.quanono.fullarm.mobile.modelo.automacao.EnviarComando
import br.com.quanono.fullarm.mobile.repository.AutomacaoRepository
import br.com.quanono.fullarm.mobile.ui.modules.automacao.viewmodel.AutomacaoViewModel
import br.com.quanono.fullarm.mobile.ui.modules.cenario.adapter.ListaAcaoSelecionadoAdapter
import br.com.quanono.fullarm.mobile.ui.modules.cenario.adapter.ListaCenarioAdapter
import br.com.quanono.fullarm.mobile.ui.modules.cenario.adapter.REMOVE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class AutomacaoTest : TesteComServidor() {
    /**
     * Looked up from Koin lazily, so the test's own setup runs before the view model is created.
     */
    private val vm by lazy { get<AutomacaoViewModel>(AutomacaoViewModel::class.java) }

    @Test
    fun listaDispositivosEFalhaEmiteOErroAntesDaListaNula() {
        logaUsuario()
        vm.updateDevices()
        espera { vm.devices.value != null }
        assertEquals(listOf("Luz da sala", "Portão", "Irrigação"), vm.devices.value!!.map { it.descricao })
        // Pins the server data: the second device is a dashboard shortcut whose first camera has
        // id_gravacao 110.
        assertEquals(110L, (vm.devices.value!![1] as AtalhoDashboard).cameras!![0].id_gravacao)
        val visto = mutableListOf<Any?>()
        // Unconfined runs the collector in the emitting thread. So the device count recorded next
        // to each error is the one at the moment of emitting.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { vm.errors.collect { visto.addAll(listOf(it.status, vm.devices.value?.size)) } }
        servidor.shutdown()
        vm.updateDevices()
        espera { vm.devices.value == null }
        job.cancel()
        // The pair shows the error was emitted while the three devices were still listed, before
        // the list was set to null.
        assertEquals(listOf(SEM_CONEXAO, 3), visto)
    }

    @Test
    fun comandoEntraESaiDaFilaEErroVaiUmaVezAoTratador() {
        logaUsuario()
        val enviado = vm.enviarComando(EnviarComando(1, 5))
        espera { enviado.value != null }
        // Checks both the view model's answer and the server side, where device 0 became active.
        assertEquals(true to true, enviado.value to servidor.dispositivos[0]["ativo"])
        // single fails unless exactly one id in 0..999 is marked as sent from this device.
        val id = (0..999).single { vm.commandWasSentFromThisDevice(it) }
        assertTrue(vm.removeCommandFromSentQueue(id))
        // Removing twice shows the second removal reports false and the id is no longer marked.
        assertFalse(vm.removeCommandFromSentQueue(id) || vm.commandWasSentFromThisDevice(id))
        var vezes = 0
        // observeForever needs no lifecycle owner; the count includes only the no-internet
        // destination.
        get<TratadorDeErros>(TratadorDeErros::class.java).destino.observeForever { if (it == R.id.sem_internet_fragment) vezes++ }
        servidor.shutdown()
        val falhou = vm.enviarComando(EnviarComando(1, 5))
        espera { falhou.value != null && vezes > 0 }
        // Runs whatever is still queued on the main looper, so a second report to the handler
        // would be counted before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false to 1, falhou.value to vezes)
        // The failure went only to the error handler, not to the repository's error LiveData.
        assertNull(get<AutomacaoRepository>(AutomacaoRepository::class.java).requestError.value)
    }

    @Test
    fun cenariosMostramStatusTextoAlertaEMenu() {
        val toques = mutableListOf<Pair<String, Boolean>>()
        val (_, rv) = naTela {
            ListaCenarioAdapter(it).apply {
                clickListener = { s, excluir -> toques += s.description to excluir }
                // Scenario 1 has type 1, shown as Armar; scenario 2 has type 3, shown as Disparar.
                // The booleans decide the status text and the alert icon.
                atualizaCenarios(listOf(Scenario("Noite", 1, "Casa", true, false), Scenario("Fuga", 3, "Loja", false, true)))
            }
        }
        assertEquals(listOf("Noite\nArmar - Casa", "Habilitado", "Fuga\nDisparar - Loja", "Desabilitado"),
            (0..1).flatMap { listOf(rv.texto(it, R.id.item_cenario_titulo), rv.texto(it, R.id.item_cenario_status)) })
        // Only the second scenario shows the alert.
        assertEquals(View.GONE to View.VISIBLE, rv.vista(0, R.id.item_cenario_alerta).visibility to rv.vista(1, R.id.item_cenario_alerta).visibility)
        rv.vista(1, R.id.item_cenario_opcoes).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly for edit and then delete, without drawing the menu.
        listOf(R.id.menu_editar, R.id.menu_excluir).forEach { shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(it)) }
        assertEquals(listOf("Fuga" to false, "Fuga" to true), toques)
    }

    @Test
    fun acoesMostramOTextoDoTipoSemDuplicarERemovem() {
        // 0 is a type with no text, so it falls to the unknown-action text.
        val tipos = listOf(1, 2, 4, 5, 6, 9, 10, 47, 48, 61, 62, 63, 0)
        val (ad, rv) = naTela {
            ListaAcaoSelecionadoAdapter(it).apply {
                clickListener = { tipo, acao -> if (tipo == REMOVE) removeAction(acao) }
                addActions(tipos.map { t -> ActionTriggerModel(t, "Luz") })
            }
        }
        fun textos() = (0 until ad.itemCount).joinToString { rv.texto(it, R.id.item_grupo_acao_selecionado_descricao) }
        assertEquals("Armar Luz, Desarmar Luz, Armar stay Luz, Ativar Luz, Desativar Luz, Abrir Luz, Fechar Luz, Ligar Luz, " +
            "Desligar Luz, Abrir Luz, Fechar Luz, Parar Luz, Ação desconhecida: Luz", textos())
        val inseridos = mutableListOf<Int>()
        ad.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(inicio: Int, quantos: Int) { inseridos += inicio }
        })
        // A second type 1 action for "Luz" is a duplicate and inserts nothing. The same type for
        // "Portão" is new and goes in at position 13.
        ad.addAction(ActionTriggerModel(1, "Luz"))
        ad.addAction(ActionTriggerModel(1, "Portão"))
        assertEquals(listOf(13), inseridos)
        // Lays out again so the holders for the current rows exist before a row is clicked.
        rv.desenha()
        rv.vista(1, R.id.item_grupo_acao_selecionado_remover).performClick()
        rv.desenha()
        // 14 rows after the insert, minus the removed "Desarmar Luz" at position 1, leave 13.
        assertEquals(13, ad.itemCount)
        assertTrue(textos().startsWith("Armar Luz, Armar stay Luz") && textos().endsWith("desconhecida: Luz, Armar Portão"))
    }
}
