package br.com.quanono.fullarm.mobile.modelo.automacao

/**
 * Sent as JSON: {"id_dispositivo": n, "comando": n}.
 */
class EnviarComando(val id_dispositivo: Int, val comando: Int)
