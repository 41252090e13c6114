/*
 * Body of a panel command: the command type and, optionally, the sectors.
 */
package br.com.quanono.fullarm.mobile.modelo

class EnvioComandoPainel(val tipo: Int, val setores: List<Int>? = null)
