/*
 * Hour and minute pair printed zero-padded, so hora 7 and minuto 5 give "07:05".
 */
package br.com.quanono.fullarm.mobile.modelo

data class HorarioPeriodoArme(
    val hora: Int,
    var minuto: Int
) {
    override fun toString() = String.format("%02d:%02d", hora, minuto)
}
