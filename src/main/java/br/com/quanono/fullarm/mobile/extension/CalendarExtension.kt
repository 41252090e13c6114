/*
 * These set the time of day on a calendar in place and keep its date; for example, toEndOfDay
 * turns any time on a day into 23:59:59.999 of that day.
 */
package br.com.quanono.fullarm.mobile.extension

import java.util.Calendar

/**
 * These change the calendar itself and return it.
 */
fun Calendar.alteraHorario(hora: Int, minuto: Int, segundo: Int, milissegundo: Int): Calendar = apply {
    set(Calendar.HOUR_OF_DAY, hora)
    set(Calendar.MINUTE, minuto)
    set(Calendar.SECOND, segundo)
    set(Calendar.MILLISECOND, milissegundo)
}

fun Calendar.toBeginningOfDay(): Calendar = alteraHorario(0, 0, 0, 0)

fun Calendar.toEndOfDay(): Calendar = alteraHorario(23, 59, 59, 999)
