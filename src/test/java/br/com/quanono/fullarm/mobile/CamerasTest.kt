/*
 * Tests the camera screens against the test server. The file also defines the RecyclerView helpers
 * that AutomacaoTest uses too. naTela hosts an adapter in a laid-out list on a plain Robolectric
 * activity. desenha lays it out again after changes, and vista and texto reach a row's view or
 * text by adapter position. The Dguard test checks the opening page, each page's image and the
 * shared position. The recordings test checks the default range and day, and the handling of an
 * empty server and a lost one. The list test checks row texts and taps.
 */
package br.com.quanono.fullarm.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.quanono.fullarm.mobile.application.TratadorDeErros
import br.com.quanono.fullarm.mobile.modelo.camera.Camera
import br.com.quanono.fullarm.mobile.modelo.camera.CameraDguard
import br.com.quanono.fullarm.mobile.ui.modules.camera.activity.DguardActivity
import br.com.quanono.fullarm.mobile.ui.modules.camera.adapter.ListaCamerasAdapter
import br.com.quanono.fullarm.mobile.ui.modules.camera.adapter.ListasDguardAdapter
import br.com.quanono.fullarm.mobile.ui.modules.camera.viewholder.CamerasViewHolder.Acao
import br.com.quanono.fullarm.mobile.ui.modules.camera.viewmodel.GravacoesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.TimeZone

/** Hosts the adapter made with the activity in a laid-out RecyclerView of a plain activity. */
fun <T : RecyclerView.Adapter<*>> naTela(cria: (Activity) -> T): Pair<T, RecyclerView> {
    // setup drives the activity to the resumed state, so it can take a content view right away.
    val a = Robolectric.buildActivity(Activity::class.java).setup().get()
    val ad = cria(a)
    // Laid out once here, so holders exist for the rows that fit before the caller reads them.
    return ad to RecyclerView(a).apply { layoutManager = LinearLayoutManager(a); adapter = ad; a.setContentView(this); desenha() }
}

fun RecyclerView.desenha() {
    // An exact 2000 by 2000 pixel box in both directions, independent of any screen size.
    val m = MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY)
    measure(m, m)
    layout(0, 0, 2000, 2000)
}

/**
 * The !! fails the test when the row at that position was not laid out.
 */
fun RecyclerView.vista(pos: Int, id: Int): View = findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
fun RecyclerView.texto(pos: Int, id: Int) = (vista(pos, id) as TextView).text.toString()

class CamerasTest : TesteComServidor() {
    @Test
    fun dguardAbreNaPosicaoMostraAImagemEMudaAoPaginar() {
        logaUsuario()
        // The position object comes from Koin and is set to 1 before the activity starts, so the
        // pager must open on the second camera.
        val posicao = get<DguardActivity.PosicaoCamera>(DguardActivity.PosicaoCamera::class.java).apply { index = 1 }
        val intent = Intent().putParcelableArrayListExtra("camera", arrayListOf(CameraDguard(9, "Sem imagem"), CameraDguard(1, "Portão")))
        val a = Robolectric.buildActivity(DguardActivity::class.java, intent).setup().get()
        val pager = a.findViewById<ViewPager>(R.id.activity_dguard_view_pager)
        assertEquals(1, pager.currentItem)
        // Finds a page by the camera id in its arguments, not by pager position.
        fun imagem(id: Long) = a.supportFragmentManager.fragments
            .first { it.requireArguments().getParcelable<CameraDguard>("CAMERA_DGUARD")!!.id == id }.view as ImageView
        // Both pages exist because the page next to the current one is also created.
        espera { imagem(1).drawable != null && imagem(9).drawable != null }
        // Camera 1 shows the image served for it, which is 8 pixels wide.
        assertEquals(8, (imagem(1).drawable as BitmapDrawable).bitmap.width)
        // Camera 9 gets no image and shows the not-found drawable.
        assertEquals(R.drawable.imagem_nao_encontrada, shadowOf(imagem(9).drawable).createdFromResId)
        pager.currentItem = 0
        // Paging writes the new index back into the shared position object.
        assertEquals(0, posicao.index)
    }

    @Test
    fun gravacoesDoDiaDoFimDoIntervaloEFalhas() {
        // UTC makes the formatted times end in +0000 and keeps day boundaries the same on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        logaUsuario()
        val camera = Camera().apply { id = 10; id_gravacao = 110 }
        val vm = get<GravacoesViewModel>(GravacoesViewModel::class.java, null) { parametersOf(camera) }
        val tratador = get<TratadorDeErros>(TratadorDeErros::class.java)
        vm.getIntervaloGravacao()
        espera { vm.gravacoes.value != null }
        val dia = SimpleDateFormat("yyyy-MM-dd").format(vm.fimIntervalo.time)
        assertEquals(dia, SimpleDateFormat("yyyy-MM-dd").format(vm.data.value!!.time))
        // The default range spans exactly three days of 86,400,000 ms each.
        assertEquals(3 * 86_400_000L, vm.fimIntervalo.timeInMillis - vm.inicioIntervalo.timeInMillis)
        // Two recordings start on the range's last day, at 08:00 and 14:00.
        assertEquals(listOf("${dia}T08:00:00+0000", "${dia}T14:00:00+0000"), vm.gravacoes.value!!.map { it.inicio })
        servidor.cameras.clear()
        vm.getGravacoes()
        espera { vm.gravacoes.value == null }
        // With no cameras on the server, the list becomes null, with no toast and no error
        // navigation.
        assertNull(ShadowToast.getLatestToast())
        assertNull(tratador.destino.value)
        servidor.shutdown()
        vm.getGravacoes()
        // With the server down, the error handler asks for the no-internet screen.
        espera { tratador.destino.value == R.id.sem_internet_fragment }
    }

    @Test
    fun listasDeCamerasMostramAsLinhasEAvisamOToque() {
        val toques = mutableListOf<Any>()
        val (_, rc) = naTela {
            ListaCamerasAdapter(it).apply {
                itemClick = { acao, p -> toques += acao to p }
                atualizaLista(listOf("Garagem", "Entrada").map { d -> Camera().apply { descricao = d } })
            }
        }
        val (_, rd) = naTela {
            ListasDguardAdapter(it).apply {
                itemClick = { p -> toques += p }
                updateList(listOf(CameraDguard(1, "Portão"), CameraDguard(2, "Quintal")))
            }
        }
        assertEquals(listOf("Garagem", "Entrada", "Portão", "Quintal"), (0..1).map { rc.texto(it, R.id.list_item_cameras_descricao) } +
            (0..1).map { rd.texto(it, R.id.list_item_dguard_descricao) })
        // The "ver" button of row 1, then the recordings button of row 0, then a tap on the second
        // Dguard row; the taps are recorded in that order.
        rc.vista(1, R.id.list_item_cameras_ver).performClick()
        rc.vista(0, R.id.list_item_cameras_gravacoes).performClick()
        rd.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(Acao.VER to 1, Acao.GRAVACOES to 0, 1), toques)
    }
}
