/*
 * Shows a list of Camera items in a RecyclerView. Each row is inflated from ListItemCamerasBinding
 * and bound by CamerasViewHolder, which also receives the shared itemClick callback when it is
 * created. The whole list is replaced through atualizaLista.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.quanono.fullarm.mobile.databinding.ListItemCamerasBinding
import br.com.quanono.fullarm.mobile.modelo.camera.Camera
import br.com.quanono.fullarm.mobile.ui.modules.camera.viewholder.CamerasViewHolder

class ListaCamerasAdapter(private val context: Context) : RecyclerView.Adapter<CamerasViewHolder>() {
    private var _binding: ListItemCamerasBinding? = null
    val cameras = mutableListOf<Camera>()
    /**
     * Must be set before the first row is created, because onCreateViewHolder reads it and an
     * unset lateinit throws.
     */
    lateinit var itemClick: (CamerasViewHolder.Acao, Int) -> (Unit)

    fun atualizaLista(cameras: List<Camera>) {
        // The old count is reported as removed before clearing, then the new count as inserted.
        // For example, 3 old and 5 new cameras give remove(0, 3) and then insert(0, 5).
        notifyItemRangeRemoved(0, itemCount)
        this.cameras.clear()
        this.cameras.addAll(cameras)
        notifyItemRangeInserted(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CamerasViewHolder {
        _binding = ListItemCamerasBinding.inflate(LayoutInflater.from(context), parent, false)
        return CamerasViewHolder(context, binding, itemClick)
    }

    override fun getItemId(position: Int): Long = cameras[position].id
    override fun getItemCount(): Int = cameras.size

    override fun onBindViewHolder(holder: CamerasViewHolder, position: Int) {
        holder.bindView(cameras[position])
    }

    private val binding: ListItemCamerasBinding get() = _binding!!
}
