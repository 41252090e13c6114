package br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca

import android.content.Context
import android.view.ViewGroup
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.extension.formataTextoComHtml
import br.com.quanono.fullarm.mobile.modelo.Comando
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual
import br.com.quanono.fullarm.mobile.ui.dialog.AppConfirmAlertDialog

class ErroStatusComando(
    private val context: Context,
    private val setores: List<PainelVirtual.Sector>?,
    private val reenviar: (Int, ArrayList<Int>) -> Unit,
    private val viewGroup: ViewGroup
) {

    /**
     * Shows the failed command's message. An arm refused for open sectors offers to arm again
     * inhibiting them (3, or 37 for arm stay).
     */
    fun mostraErro(comando: Comando) {
        val dialog = AppConfirmAlertDialog(context, viewGroup)
        val abertos = comando.setoresInibidos.orEmpty()
        if (abertos.isEmpty()) {
            dialog.show(context.getString(R.string.erro_comando_titulo), comando.mensagem, context.getString(R.string.painel_ok), null)
            return
        }
        // Each sector's description when the panel in hand knows it, else its number
        val nomes = abertos.map { numero -> setores?.firstOrNull { it.number == numero }?.description ?: "$numero" }
        dialog.show(
            context.getString(R.string.erro_comando_titulo),
            context.formataTextoComHtml(R.string.erro_comando_setores_abertos, comando.mensagem, nomes.joinToString()),
            context.getString(R.string.armar_inibindo_setores),
            {
                it.cancel()
                reenviar(if (comando.tipo == 4 || comando.tipo == 37) 37 else 3, ArrayList(abertos))
            },
            context.getString(R.string.painel_cancelar)
        )
    }
}
