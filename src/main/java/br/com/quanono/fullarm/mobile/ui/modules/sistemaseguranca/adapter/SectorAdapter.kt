/*
 * Feeds a ListView-style widget with one row per sector of a panel. Each row shows the sector's
 * description, its state and an inhibit checkbox. updateSectors replaces the whole list and
 * empties the marks. The checkboxes then add or remove sector numbers in inhibitArray, which
 * callers read to send the inhibit request.
 */
package br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.databinding.ItemSetorBinding
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual

/**
 * A null context leaves each row's state text empty.
 */
class SectorAdapter(private val context: Context?) : BaseAdapter() {

    private val setores: MutableList<PainelVirtual.Sector> = mutableListOf()

    /**
     * Numbers of the sectors the user marked to inhibit; a new sector list clears them.
     */
    val inhibitArray: ArrayList<Int> = arrayListOf()

    fun updateSectors(painel: PainelVirtual) {
        setores.clear()
        // A panel with no sector list gives an empty adapter instead of failing.
        setores.addAll(painel.setores.orEmpty())
        inhibitArray.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = setores.size

    override fun getItem(position: Int): PainelVirtual.Sector = setores[position]

    /**
     * Row ids come from the sector's id, not from its number.
     */
    override fun getItemId(position: Int): Long = setores[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is bound again instead of inflated.
        val binding = convertView?.let { ItemSetorBinding.bind(it) }
            ?: ItemSetorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val setor = setores[position]
        binding.itemSetorDescricao.text = setor.description
        binding.itemSetorEstado.text = context?.getString(
            when {
                // Inhibited wins over open. Only a DefaultSector can show as open; any other
                // sector type that is not inhibited shows as closed.
                setor.inhibited -> R.string.setor_inibido
                (setor as? PainelVirtual.DefaultSector)?.open == true -> R.string.setor_aberto
                else -> R.string.setor_fechado
            }
        )
        binding.itemSetorInibir.run {
            // A recycled row keeps its listener, so it is dropped before the mark is set
            setOnCheckedChangeListener(null)
            // Marks are kept by sector number, so a row shows checked again after scrolling away
            // and back.
            isChecked = setor.number in inhibitArray
            setOnCheckedChangeListener { _, marcado ->
                if (marcado) inhibitArray.add(setor.number) else inhibitArray.remove(setor.number)
            }
        }
        return binding.root
    }
}
