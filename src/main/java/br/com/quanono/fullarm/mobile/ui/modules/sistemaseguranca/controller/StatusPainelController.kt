/*
 * Maps a panel's status to a status text and icon, and decides which command buttons are visible.
 * Every StatusPanel value has its own text, while ARMED and FORCED_ARMED share the armed icon.
 * Each button depends on both the status and what the panel's comandos_disponiveis offers; the
 * accidental-trigger button also needs the caller's flag.
 */
package br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.controller

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.constantes.StatusPanel
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual

class StatusPainelController(
    private val armarStay: View,
    private val armar: View,
    private val desarmar: View,
    private val desarmarSobCoacao: View,
    private val disparoAcidental: View,
    private val statusTextView: TextView,
    private val statusImageView: ImageView
) {

    /**
     * Shows the panel's status and the commands that fit it. Duress disarm stays hidden: the
     * fragment's long press shows it.
     */
    fun atualizaPainel(painel: PainelVirtual, disparoAcidentalAtivo: Boolean) {
        val status = painel.getStatus()
        // The when has no else branch, so a new StatusPanel value will not compile until it is
        // mapped here.
        val (texto, imagem) = when (status) {
            StatusPanel.DISARMED -> R.string.status_painel_desarmado to R.drawable.status_desarmado
            StatusPanel.ARMED -> R.string.status_painel_armado to R.drawable.status_armado
            StatusPanel.FORCED_ARMED -> R.string.status_painel_armado_forcado to R.drawable.status_armado
            StatusPanel.ARMED_STAY -> R.string.status_painel_armado_stay to R.drawable.status_armado_stay
            StatusPanel.BURGLED -> R.string.status_painel_disparado to R.drawable.status_disparado
            StatusPanel.DISCONNECTED -> R.string.status_painel_desconectado to R.drawable.status_desconectado
        }
        statusTextView.setText(texto)
        statusImageView.setImageResource(imagem)

        val comandos = painel.comandos_disponiveis
        val desarmado = status == StatusPanel.DISARMED
        // Every status except DISARMED and DISCONNECTED counts as armed, including BURGLED. For
        // example, a burgled panel offering desarme shows disarm, and a disconnected one shows no
        // command.
        val armado = !desarmado && status != StatusPanel.DISCONNECTED
        armar.visibility = visivel(desarmado && comandos.arme)
        armarStay.visibility = visivel(desarmado && comandos.arme_stay)
        desarmar.visibility = visivel(armado && comandos.desarme)
        // Hidden again on every update, so a duress button revealed by a long press lasts only
        // until the next status arrives.
        desarmarSobCoacao.visibility = View.GONE
        // Example: BURGLED with the flag true shows it; BURGLED with the flag false, or any other
        // status, hides it.
        disparoAcidental.visibility = visivel(status == StatusPanel.BURGLED && disparoAcidentalAtivo)
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons leave no gap.
     */
    private fun visivel(mostra: Boolean) = if (mostra) View.VISIBLE else View.GONE
}
