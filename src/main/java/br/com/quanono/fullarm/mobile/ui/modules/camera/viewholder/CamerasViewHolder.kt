/*
 * Binds one camera row and reports taps on its two buttons to the adapter's callback. The
 * listeners are set once, in init, and read bindingAdapterPosition at tap time. A recycled holder
 * therefore reports the row it shows now, and bindView only has to set the description.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.viewholder

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import br.com.quanono.fullarm.mobile.databinding.ListItemCamerasBinding
import br.com.quanono.fullarm.mobile.modelo.camera.Camera

/**
 * Each button reports its action and the row's position.
 */
class CamerasViewHolder(
    context: Context,
    private val binding: ListItemCamerasBinding,
    itemClick: (Acao, Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    enum class Acao { VER, GRAVACOES }

    init {
        // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) if the row left the adapter
        // before the tap was handled.
        binding.listItemCamerasVer.setOnClickListener { itemClick(Acao.VER, bindingAdapterPosition) }
        binding.listItemCamerasGravacoes.setOnClickListener { itemClick(Acao.GRAVACOES, bindingAdapterPosition) }
    }

    fun bindView(camera: Camera) {
        binding.listItemCamerasDescricao.text = camera.descricao
    }
}
