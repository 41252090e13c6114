/*
 * Shows CameraDguard items in a RecyclerView, inflating a ListItemDguardBinding for each row and
 * letting DguardViewHolder fill it. Unlike ListaCamerasAdapter, the click callback is handed to
 * the holder at bind time, not at creation.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.quanono.fullarm.mobile.databinding.ListItemDguardBinding
import br.com.quanono.fullarm.mobile.modelo.camera.CameraDguard
import br.com.quanono.fullarm.mobile.ui.modules.camera.viewholder.DguardViewHolder

class ListasDguardAdapter(private val context: Context) : RecyclerView.Adapter<DguardViewHolder>() {
    val cameras = mutableListOf<CameraDguard>()
    /**
     * Passed to every row in onBindViewHolder, so it must be set before the first bind, or the
     * lateinit access throws.
     */
    lateinit var itemClick: (Int) -> Unit

    fun updateList(cameras: List<CameraDguard>) {
        notifyItemRangeRemoved(0, itemCount)
        this.cameras.clear()
        this.cameras.addAll(cameras)
        notifyItemRangeInserted(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DguardViewHolder {
        val binding = ListItemDguardBinding.inflate(LayoutInflater.from(context), parent, false)
        return DguardViewHolder(binding)
    }

    override fun getItemId(position: Int): Long = cameras[position].id
    override fun getItemCount(): Int = cameras.size

    override fun onBindViewHolder(holder: DguardViewHolder, position: Int) {
        holder.bindView(cameras[position], itemClick)
    }
}
