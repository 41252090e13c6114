/*
 * Shows the actions chosen for a scenario as a list whose rows each carry a remove button. The
 * adapter owns the `actions` list, and the add and remove methods edit it and notify the
 * RecyclerView. Each row is bound with the shared `clickListener`, which receives `REMOVE` and the
 * row's action when the button is tapped. `clickListener` has to be assigned before the first
 * bind.
 */
package br.com.quanono.fullarm.mobile.ui.modules.cenario.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.databinding.ItemGrupoAcaoSelecionadoBinding
import br.com.quanono.fullarm.mobile.modelo.action.ActionTriggerModel

/**
 * Code passed as the first argument of `clickListener` when a row's remove button is tapped.
 */
const val REMOVE = 0

class ListaAcaoSelecionadoAdapter(private val context: Context) :
    RecyclerView.Adapter<ListaAcaoSelecionadoAdapter.AcoesViewHolder>() {

    /**
     * Read on every bind; if it is still unset when a row is bound, the lateinit access throws.
     */
    lateinit var clickListener: (Int, ActionTriggerModel) -> Unit
    val actions: MutableList<ActionTriggerModel> = mutableListOf()

    val excluir: MutableList<Int> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AcoesViewHolder {
        val binding = ItemGrupoAcaoSelecionadoBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return AcoesViewHolder(binding)
    }

    override fun getItemCount(): Int = actions.size

    override fun onBindViewHolder(holder: AcoesViewHolder, position: Int) {
        holder.bindView(actions[position], clickListener)
    }

    /**
     * Replaces the whole contents with the given actions.
     */
    fun addActions(actions: List<ActionTriggerModel>) {
        this.actions.clear()
        notifyDataSetChanged()
        this.actions.addAll(actions)
        notifyItemInserted(this.actions.size)
    }

    fun addAction(action: ActionTriggerModel) {
        // Equality comes from `ActionTriggerModel.equals`, so an equal action is never added
        // twice.
        if (actions.any { it == action }) return
        actions.add(action)
        notifyItemInserted(actions.size - 1)
    }

    fun removeAction(action: ActionTriggerModel) {
        // Removes only the first equal action and does nothing when none matches.
        val index = actions.indexOf(action)
        if (index == -1) return
        actions.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Holds the last bound action so the remove click reports the action currently shown in the
     * recycled row.
     */
    class AcoesViewHolder(val binding: ItemGrupoAcaoSelecionadoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private lateinit var acao: ActionTriggerModel
        private lateinit var clickListener: (Int, ActionTriggerModel) -> Unit

        fun bindView(
            action: ActionTriggerModel,
            clickListener: (Int, ActionTriggerModel) -> Unit
        ) {
            this.acao = action
            this.clickListener = clickListener
            configuraDescricao()
            configuraClick()
        }

        private fun configuraClick() {
            binding.itemGrupoAcaoSelecionadoRemover.setOnClickListener {
                clickListener.invoke(REMOVE, acao)
            }
        }

        private fun configuraDescricao() {
            // Maps the action's command type code to its description text
            binding.itemGrupoAcaoSelecionadoDescricao.text = itemView.context.getString(
                when (acao.commandType) {
                    1 -> R.string.armar_
                    2 -> R.string.desarmar_
                    4 -> R.string.armar_stay_
                    5 -> R.string.ativate_device_add_action_
                    6 -> R.string.deactivate_device_add_action_
                    9 -> R.string.abrir_
                    10 -> R.string.fechar_
                    47 -> R.string.ligar_
                    48 -> R.string.desligar_
                    // Codes 61 and 62 reuse the same open and close texts as 9 and 10; any code
                    // not listed falls back to the unknown text, formatted with the device
                    // description.
                    61 -> R.string.abrir_
                    62 -> R.string.fechar_
                    63 -> R.string.parar_
                    else -> R.string.desconhecida
                }, acao.deviceDescription
            )
        }


    }
}
