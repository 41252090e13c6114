package br.com.quanono.fullarm.mobile.extension

import android.content.Context
import android.util.Base64
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

private const val UTC = "UTC"
private val utcFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
private val deviceZoneFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")

/**
 * Returns null when the text does not match. DateFormat.parse reads from the start and may ignore
 * trailing text.
 */
fun String.toDate(): Date? {
    // The shared formatter is set to UTC on every call, and Z in the pattern expects an offset
    // such as -0300.
    utcFormat.timeZone = TimeZone.getTimeZone(UTC)

    return try {
        utcFormat.parse(this)
    } catch (ex: ParseException) {
        null
    }
}

/**
 * No time zone is ever set on deviceZoneFormat, so this parses in the device default zone. Seconds are
 * not read.
 */
fun String.convertToDateParsingTZ(): Date? {

    return try {
        deviceZoneFormat.parse(this)
    } catch (ex: ParseException) {
        null
    }
}

fun String.formataDataParaExibirComTempo(context: Context): String {
    val date = this.toDate()
    // When the text fails to parse, both parts interpolate to "null".
    return "${date?.formataDataComDiaDaSemana(context)} ${date?.formataParaHoraMinutoSegundo()}"
}

fun String.formataDataHoraEMinuto() = this.toDate()?.formataDataParaMostrarHorario().toString()

// Na versão 1 a imagem vem como caminho relativo ao servidor de imagens
fun String.toImageUrl(versao: Int) = if (versao == 1) {
    "https://imagens.example/imagens/" + this
} else this

fun String.toBase64(): String {

    // NO_WRAP keeps long results on one line.
    return Base64.encode(this.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        .toString(Charsets.UTF_8)
        .trim('\n')
}
