/*
 * Formats dates with a fixed pt-BR locale, so weekday names are in Portuguese whatever the device
 * language; times are in the device's zone.
 */
package br.com.quanono.fullarm.mobile.extension

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val ptBR: Locale = Locale.forLanguageTag("pt-BR")

// In the device's zone, e.g. "quinta-feira, 17/12/2026"
fun Date.formataDataComDiaDaSemana(context: Context): String =
    SimpleDateFormat("EEEE, dd/MM/yyyy", ptBR).format(this)

/**
 * Uses a 24-hour clock, e.g. 14:05:09.
 */
fun Date.formataParaHoraMinutoSegundo(): String = SimpleDateFormat("HH:mm:ss", ptBR).format(this)

fun Date.formataDataParaMostrarHorario(): String = SimpleDateFormat("HH:mm", ptBR).format(this)
