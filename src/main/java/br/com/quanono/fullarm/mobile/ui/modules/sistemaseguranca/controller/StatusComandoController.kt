package br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.controller

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.modelo.Comando

class StatusComandoController(private val context: Context?) {

    /**
     * Shows a waiting (1) or running (2) command in the status area of the screen view and returns
     * true. An ended command returns false and leaves the status area to the panel status.
     */
    fun atualiza(view: View, comando: Comando): Boolean {
        val texto = when (comando.status) {
            1 -> R.string.comando_aguardando
            2 -> R.string.comando_executando
            else -> return false
        }
        view.findViewById<TextView>(R.id.fragment_painel_virtual_status_text_view)?.text = context?.getString(texto)
        view.findViewById<ImageView>(R.id.fragment_painel_virtual_status_image_view)?.setImageResource(R.drawable.status_comando)
        return true
    }
}
