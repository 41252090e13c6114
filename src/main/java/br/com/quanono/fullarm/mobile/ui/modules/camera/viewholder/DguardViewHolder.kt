/*
 * Shows one Dguard camera's description and reports a tap on the whole row with its current
 * position. The listener is replaced on every bindView, and the position is read when the tap
 * happens, not when the row is bound.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.viewholder

import androidx.recyclerview.widget.RecyclerView
import br.com.quanono.fullarm.mobile.databinding.ListItemDguardBinding
import br.com.quanono.fullarm.mobile.modelo.camera.CameraDguard

class DguardViewHolder(private val binding: ListItemDguardBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * A tap on the row gives its position.
     */
    fun bindView(camera: CameraDguard, itemClick: (Int) -> Unit) {
        binding.listItemDguardDescricao.text = camera.descricao
        binding.root.setOnClickListener { itemClick(bindingAdapterPosition) }
    }
}
