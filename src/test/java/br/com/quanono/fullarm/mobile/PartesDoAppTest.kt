/*
 * Tests separate app pieces in isolation, each on its own bare FragmentActivity: date periods and
 * intervals, intent and map extensions, the date picker and confirm dialogs, image sharing and
 * storage, video saving, JSON and Parcel mapping, and time and text helpers. No server runs here.
 * Koin is stopped after every test so that a later test can start it again. Dialog checks read
 * whichever dialog ShadowDialog saw last, so each one is read right after it is shown or clicked.
 */
package br.com.quanono.fullarm.mobile

import android.app.DatePickerDialog
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.extension.*
import br.com.quanono.fullarm.mobile.helper.ConversorHorarioPeriodoArme.Companion.converteHorarioPeriodoArme
import br.com.quanono.fullarm.mobile.helper.DataHelper.Companion.converteHorarioPeriodoArmeParaData
import br.com.quanono.fullarm.mobile.helper.SaveImageHelper
import br.com.quanono.fullarm.mobile.modelo.*
import br.com.quanono.fullarm.mobile.ui.custom.intervaloselecaodias.model.DateIntervalSelection
import br.com.quanono.fullarm.mobile.ui.custom.intervaloselecaodias.service.SelectIntervalViewService
import br.com.quanono.fullarm.mobile.ui.dialog.AppConfirmAlertDialog
import br.com.quanono.fullarm.mobile.ui.dialog.PegarDataDialog
import br.com.quanono.fullarm.mobile.ui.imagem.compartilharImagem
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Modifier
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.*

@RunWith(RobolectricTestRunner::class)
class PartesDoAppTest {
    // JUnit makes a new instance per test method, so each test gets a fresh resumed activity to
    // host dialogs and supply a context and content resolver.
    private val atividade = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    // A solid red 3×2 bitmap. Any pixel read back must be red, and a width of 3 shows the size
    // survived.
    private val imagem = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    // Stops the Koin context after each test, so the next test can start one without a clash.
    @After
    fun fim() = stopKoin()

    // The most recently shown dialog. It is only meaningful right after the show or click being
    // checked.
    private fun ultimo() = ShadowDialog.getLatestDialog()
    // Runs pending main-looper tasks, such as fragment transactions and dismiss callbacks.
    private fun roda() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun periodos() {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        fun d(dias: Long) = LocalDate.now().minusDays(dias).toString()
        val r = mutableListOf<String>()
        // Four period indexes are applied but only three ranges are expected, so one index reports
        // nothing through the callback.
        for (p in 0..3) SelectIntervalViewService().applySelectedPeriod(p) { i, fim -> r += f.format(i.time) + " " + f.format(fim.time) }
        val fim = " 23:59:59.999"
        // Each range starts at midnight and ends at the day's last millisecond. In order they are
        // today, yesterday, and seven days ago through today.
        assertEquals(listOf("${d(0)} 00:00:00.000 ${d(0)}$fim", "${d(1)} 00:00:00.000 ${d(1)}$fim", "${d(7)} 00:00:00.000 ${d(0)}$fim"), r)
    }

    @Test
    fun extrasMapasEChamadasDeApi() {
        // Comando goes in as a Parcelable and PainelVirtual as a Serializable, and the safe
        // getters below must check the type.
        val intent = Intent().putExtra("c", Comando().apply { id = 7 }).putExtra("p", PainelVirtual().apply { id = 8 })
        // Asking for the wrong class yields null instead of throwing: a Comando read as
        // Cronograma, or a PainelVirtual read as Date.
        assertEquals(listOf(7, null, 8, null), listOf(intent.getSafeParcelableExtra<Comando>("c")?.id, intent.getSafeParcelableExtra<Cronograma>("c"),
            intent.getSafeSerializableExtra<PainelVirtual>("p")?.id, intent.getSafeSerializableExtra<Date>("p")))
        // An explicit null stored in the map is returned as null. Only a missing key falls back to
        // the default.
        assertEquals(listOf(null, "d"), listOf(mapOf("a" to null).safeGetOrDefault("a", "d"), mapOf<String, String?>().safeGetOrDefault("a", "d")))
        // Worked values: 30 gives 70, 130 gives 30 and -10 gives 110. The result is the distance
        // from 100, with no clamping.
        assertEquals(listOf(70, 30, 110), listOf(30, 130, -10).map { it.invertPercentage() })
        val canal = NewerApiCalls.createNotificationChannel("id", "nome", 3)
        assertEquals("id nome 3", "${canal.id} ${canal.name} ${canal.importance}")
        // registerReceiver returns the current sticky broadcast for the filter, and none exists
        // for action x, so null is expected.
        assertEquals(null, NewerApiCalls.registerReceiver(atividade, object : android.content.BroadcastReceiver() {
            override fun onReceive(c: android.content.Context?, i: Intent?) {}
        }, android.content.IntentFilter("x"), 2))
    }

    @Test
    fun validacaoDoIntervalo() {
        fun c(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }
        // Builds a selection from millisecond times, with an optional third time as the initial
        // date, and reports both validity flags.
        fun v(i: Long, f: Long, ini: Long? = null) = DateIntervalSelection(c(i), c(f), ini?.let(::c)).toValidate().run { "$initialDateIsValid $finalDateIsValid" }
        // Traced cases: start before end is valid, and equal start and end marks the end invalid.
        // With an initial date of 2, a start of 2 is valid and a start of 1 is not. An end before
        // the start is invalid.
        assertEquals(listOf("true true", "true false", "true true", "false true", "true false"), listOf(v(1, 2), v(2, 2), v(2, 3, 2), v(1, 3, 2), v(3, 1, 2)))
    }

    @Test
    fun limitesDaData() {
        val f = SimpleDateFormat("yyyy-MM-dd")
        // Three days ago. It serves first as the minimum and later as the maximum.
        val inicio = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) }
        fun limites(inicio: Calendar?, fim: Calendar? = null): String {
            // Shows the dialog fragment and idles the looper so the DatePickerDialog exists before
            // ShadowDialog is asked for it.
            PegarDataDialog({ _, _, _, _ -> }, inicio, fim).show(atividade.supportFragmentManager, null)
            roda()
            return (ultimo() as DatePickerDialog).datePicker.run { f.format(minDate) + " " + f.format(maxDate) }
        }
        val hoje = f.format(System.currentTimeMillis())
        // Given a start, the picker spans it to today. Without one, the minimum is the fixed floor
        // in the assertion. A given end replaces today as the maximum.
        assertEquals(listOf("${f.format(inicio.time)} $hoje", "1900-01-01 $hoje", "1900-01-01 ${f.format(inicio.time)}"),
            listOf(limites(inicio), limites(null), limites(null, inicio)))
    }

    @Test
    fun confirmacao() {
        val chamadas = mutableListOf<String>()
        // With comCallbacks false, both listeners are null. This tests what the dialog does on its
        // own for each button.
        fun abre(comCallbacks: Boolean) = AppConfirmAlertDialog(atividade, FrameLayout(atividade)).show("T", "M", "Sim",
            { d: AppConfirmAlertDialog -> chamadas += "sim"; d.cancel() }.takeIf { comCallbacks }, "Não",
            { _: AppConfirmAlertDialog -> chamadas += "não" }.takeIf { comCallbacks }, R.drawable.imagem_nao_encontrada)
        fun clica(id: Int) = ultimo().findViewById<View>(id)!!.performClick()
        fun texto(id: Int) = ultimo().findViewById<TextView>(id)!!.text.toString()
        var fechou = 0
        // Counts dismissals, so a real dismiss can be told apart from the dialog merely not
        // showing.
        val semCallbacks = abre(false).apply { setOnDismissListener { fechou++ } }
        val icone = ultimo().findViewById<ImageView>(R.id.custom_dialog_icon_image_view)!!
        // Title, message and negative label appear as given, and the icon is visible and tinted
        // black.
        assertEquals(listOf("T", "M", "Não", View.VISIBLE, Color.BLACK), listOf(texto(R.id.custom_dialog_title_text_view), texto(R.id.custom_dialog_message_text_view),
            texto(R.id.custom_dialog_negative_button), icone.visibility, ImageViewCompat.getImageTintList(icone)!!.defaultColor))
        // A positive click with no callback must dismiss. Setting the message afterwards must not
        // reopen the dialog, and the listener fires once after the looper runs.
        clica(R.id.custom_dialog_positive_button)
        semCallbacks.setMessage("x")
        roda()
        assertEquals(listOf(false, 1), listOf(ultimo().isShowing, fechou))
        abre(false)
        // A negative click with no callback closes the dialog as well.
        clica(R.id.custom_dialog_negative_button)
        assertEquals(false, ultimo().isShowing)
        abre(true).setOnDismissListener { fechou++ }
        // A negative callback that does not cancel leaves the dialog open. Once a callback exists,
        // it decides whether the dialog closes.
        clica(R.id.custom_dialog_negative_button)
        assertEquals(true, ultimo().isShowing)
        // The positive callback calls cancel, which dismisses and brings the count to 2. The calls
        // are recorded in click order.
        clica(R.id.custom_dialog_positive_button)
        roda()
        assertEquals(listOf(false, 2, listOf("não", "sim")), listOf(ultimo().isShowing, fechou, chamadas))
    }

    @Test
    fun compartilhaImagem() {
        // Expected to start a chooser wrapping an ACTION_SEND of a PNG shared through a content
        // URI.
        compartilharImagem(atividade, imagem)
        val escolha = shadowOf(atividade).nextStartedActivity
        val envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = envio.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Decoding through the resolver proves the URI is readable and the pixels survived: width
        // 3, and red at (1,1).
        val lida = BitmapFactory.decodeStream(atividade.contentResolver.openInputStream(uri))
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "image/png", "content", 3, Color.RED),
            listOf(escolha.action, envio.action, envio.type, uri.scheme, lida.width, lida.getPixel(1, 1)))
    }

    @Test
    fun salvaBuscaEApagaImagem() {
        val helper = SaveImageHelper(atividade)
        // Saves under key 4 and reads it back. Pixel (2,1) is the last column of the second row.
        helper.salvarImagemInternamente(imagem, 4)
        assertEquals(Color.RED, helper.buscaImagemInternamente(4)!!.getPixel(2, 1))
        // Saving null under the same key removes the image, so the next lookup gives null.
        helper.salvarImagemInternamente(null, 4)
        assertEquals(null, helper.buscaImagemInternamente(4))
    }

    @Test
    fun salvaVideo() {
        // The primary external volume's video collection, where the row from saveVideo is expected
        // to appear.
        val videos = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        // Bytes counting up and wrapping, so a truncated or reordered copy fails the comparison.
        val corpo = ByteArray(10_000) { it.toByte() }
        assertEquals(true, atividade.saveVideo(corpo.toResponseBody(), "cam/portaria"))
        val linha = atividade.contentResolver.query(videos, arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID), null, null)!!
        linha.moveToFirst()
        // The file goes under Movies/Alarme. Its name is the given title, slash included, then a
        // space, digits and .mp4.
        assertEquals(listOf("Movies/Alarme", true), listOf(linha.getString(0), linha.getString(1).matches(Regex("cam/portaria \\d+\\.mp4"))))
        // Opens the inserted row by its _ID and compares every stored byte with the body written.
        val salvo = atividade.contentResolver.openInputStream(ContentUris.withAppendedId(videos, linha.getLong(2)))!!.use { it.readBytes() }
        assertEquals(corpo.toList(), salvo.toList())
    }

    @Test
    fun painelVirtualDoJson() {
        val json = """{"conectado":true,"armado":true,"tipo_arme":4,"novo":1,"setores":[{"tipo_setor":1,"descricao":"a","aberto":true},
            {"tipo_setor":2,"descricao":"b","status_analitico":3},{"descricao":"c"}]}"""
        // Uses the app's own Retrofit converter, so the test covers the same JSON mapping as the
        // API calls.
        val p = get<RetrofitClient>(RetrofitClient::class.java).getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.NoAuth)
            .responseBodyConverter<PainelVirtual>(PainelVirtual::class.java, arrayOf()).convert(json.toResponseBody())!!
        // tipo_setor 2 maps to CameraSector carrying status_analitico. Type 1 or a missing type
        // maps to DefaultSector, with a missing aberto read as false.
        assertEquals("[DefaultSector(open=true) 1 a, CameraSector(analyticStatus=3) 2 b, DefaultSector(open=false) 1 c]",
            p.setores!!.map { "$it ${it.type} ${it.description}" }.toString())
        // Mutates the one parsed panel for every case, so each call sets all three fields the
        // result depends on.
        fun estado(conectado: Boolean, armado: Boolean, tipo: Int) =
            p.apply { this.conectado = conectado; this.armado = armado; tipo_arme = tipo }.run { "${getStatus()} ${estaDisparado()}" }
        // Disconnected wins over armed. Armed with tipo_arme 4 is BURGLED and the only fired case,
        // tipo_arme 0 is plain ARMED, and disarmed ignores tipo_arme.
        assertEquals(listOf("BURGLED true", "ARMED false", "DISARMED false", "DISCONNECTED false"),
            listOf(estado(true, true, 4), estado(true, true, 0), estado(true, false, 4), estado(false, true, 4)))
    }

    @Test
    fun parcels() {
        // Reads every instance field by reflection. A field left out of writeToParcel, or read
        // back out of order, shows up as a difference.
        fun campos(o: Any) = o.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.map { it.isAccessible = true; it.get(o) }
        // Writes into a fresh Parcel and rewinds to 0 before reading, since createFromParcel reads
        // from the current position.
        fun <T : Parcelable> confere(o: T, c: Parcelable.Creator<T>) =
            assertEquals(campos(o), campos(Parcel.obtain().run { o.writeToParcel(this, 0); setDataPosition(0); c.createFromParcel(this) }))
        confere(Comando().apply { id = 1; tipo = 3; status = 4; mensagem = "m"; setoresInibidos = arrayListOf(2, 5) }, Comando.CREATOR)
        confere(Cronograma().apply { fim = "f"; id = 7; inicio = "i"; postergado_para = "p"; tolerancia_fim = 1; tolerancia_inicio = 2 }, Cronograma.CREATOR)
        confere(Evento(1, 2, "la", "lo", true, 3, 4, "c"), Evento.CREATOR)
    }

    @Test
    fun horarios() {
        // Hours and minutes come from HH:mm:ss, and the seconds are dropped.
        assertEquals(HorarioPeriodoArme(8, 30), converteHorarioPeriodoArme("08:30:00"))
        // Text with no colon, or with a non-numeric part, throws IllegalArgumentException.
        for (errado in listOf("8", "a:1")) assertThrows(IllegalArgumentException::class.java) { converteHorarioPeriodoArme(errado) }
        // The time of day is set on the given calendar's date with the seconds cleared. A
        // mid-morning base plus 14:05 gives 14:05:00 on that same day.
        assertEquals(GregorianCalendar(2024, 1, 29, 14, 5).time, converteHorarioPeriodoArmeParaData(HorarioPeriodoArme(14, 5), GregorianCalendar(2024, 1, 29, 9, 59, 59)).time)
    }

    @Test
    fun textos() {
        // Pins the default zone to UTC so parsed times and formatted text don't depend on the
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // The offset in the text is honoured: one hour after epoch at +0000, and three hours at
        // -0300. Unparseable text gives null.
        assertEquals(listOf(3_600_000L, 10_800_000L, null), listOf("1970-01-01T01:00:00+0000", "1970-01-01T00:00:00-0300", "x").map { it.toDate()?.time })
        // Formats in Portuguese with the weekday name, then the date and time to the second.
        assertEquals("quinta-feira, 17/12/2026 10:20:30", "2026-12-17T10:20:30+0000".formataDataParaExibirComTempo(atividade))
        // Type 1 prefixes the server's image path, while type 2 leaves the name as it is.
        assertEquals(listOf("https://imagens.example/imagens/a.png", "a.png"), listOf(1, 2).map { "a.png".toImageUrl(it) })
        val longo = "a".repeat(60)
        // 60 bytes encode to 80 characters, more than a 76-character MIME line. Matching
        // java.util.Base64's basic encoder shows that no line break is added.
        assertEquals(Base64.getEncoder().encodeToString(longo.toByteArray()), longo.toBase64())
    }
}
