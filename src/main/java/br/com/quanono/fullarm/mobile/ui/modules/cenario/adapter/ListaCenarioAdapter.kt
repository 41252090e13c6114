/*
 * Lists scenarios, one row each, showing a description, an enabled or disabled status, a colored
 * background and an alert for scenarios with no actions. `atualizaCenarios` replaces the whole
 * list and redraws it. Each row's options button opens a popup with edit and delete items. Both
 * items call the shared `clickListener` with the scenario and a flag, false for edit and true for
 * delete. `clickListener` must be assigned before rows are bound.
 */
package br.com.quanono.fullarm.mobile.ui.modules.cenario.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.databinding.ItemCenarioBinding
import br.com.quanono.fullarm.mobile.extension.fastFadeInFadeOut
import br.com.quanono.fullarm.mobile.extension.forcaIcones
import br.com.quanono.fullarm.mobile.extension.formataTextoComHtml
import br.com.quanono.fullarm.mobile.modelo.Scenario

class ListaCenarioAdapter(private val context: Context) :
    RecyclerView.Adapter<ListaCenarioAdapter.CenariosViewHolder>() {

    /**
     * Owned by the adapter and changed only through `atualizaCenarios`, which copies the given
     * list in.
     */
    private val scenarios: MutableList<Scenario> = mutableListOf()

    /**
     * The Boolean is true for delete and false for edit; the popup items pick which value is sent.
     */
    lateinit var clickListener: (Scenario, Boolean) -> Unit

    fun atualizaCenarios(scenarios: List<Scenario>) {
        this.scenarios.clear()
        this.scenarios.addAll(scenarios)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CenariosViewHolder =
        ItemCenarioBinding.inflate(LayoutInflater.from(context), parent, false).let {
            CenariosViewHolder(it)
        }

    override fun getItemCount(): Int = scenarios.size

    override fun onBindViewHolder(holder: CenariosViewHolder, position: Int) {
        holder.bindView(scenarios[position], clickListener)
    }

    class CenariosViewHolder(val binding: ItemCenarioBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Every bind sets every view and sets the click again, because the holder may still show a
         * different scenario from an earlier bind.
         */
        fun bindView(scenario: Scenario, clickListener: (Scenario, Boolean) -> Unit) {
            configuraDescricao(scenario)
            configuraBackground(scenario)
            configuraStatus(scenario)
            configuraClick(clickListener, scenario)
            mostraAlerta(scenario)
        }

        private fun mostraAlerta(scenario: Scenario) {
            binding.itemCenarioAlerta.let {
                if (scenario.withoutActions) {
                    it.visibility = View.VISIBLE
                    it.fastFadeInFadeOut()
                } else {
                    // A recycled row may still be running the fade from a scenario without
                    // actions, so the animation is stopped before hiding the alert.
                    it.clearAnimation()
                    it.visibility = View.GONE
                }
            }

        }

        private fun configuraClick(clickListener: (Scenario, Boolean) -> Unit, scenario: Scenario) {
            binding.itemCenarioOpcoes.let {
                // The popup is built on each tap, so the menu and its listener always refer to the
                // scenario bound at that moment.
                it.setOnClickListener(View.OnClickListener { view ->
                    PopupMenu(it.context, view).let { popUp ->
                        popUp.menuInflater.inflate(R.menu.menu_editar_excluir, popUp.menu)

                        popUp.setOnMenuItemClickListener {
                            when (it.itemId) {
                                R.id.menu_editar -> clickListener.invoke(scenario, false)
                                R.id.menu_excluir -> clickListener.invoke(scenario, true)
                            }
                            // Reports the item as not handled; the scenario callback has already
                            // run by then.
                            return@setOnMenuItemClickListener false
                        }

                        // Called before `show()` so the menu items display their icons.
                        popUp.forcaIcones()
                        popUp.show()
                    }
                })
            }
        }

        private fun configuraStatus(scenario: Scenario) {
            binding.itemCenarioStatus.let {
                it.text = it.context.getString(
                    if (scenario.isActive) {
                        R.string.habilitado
                    } else {
                        R.string.desabilitado
                    }
                )
            }
        }

        private fun configuraDescricao(scenario: Scenario) {
            binding.itemCenarioTitulo.let {
                // The description template gets three values: the scenario description, the event
                // text and the virtual panel description.
                it.text = it.context?.formataTextoComHtml(
                    R.string.cenario_descricao,
                    scenario.description,
                    when (scenario.eventType) {
                        1 -> it.context.getString(R.string.armar)
                        2 -> it.context.getString(R.string.desarmar)
                        3 -> it.context.getString(R.string.disparar)
                        else -> ""
                    },
                    scenario.virtualPanelDescription
                )
            }
        }

        private fun configuraBackground(scenario: Scenario) {
            binding.itemCenarioImageView.setBackgroundResource(
                if (scenario.isActive) {
                    R.drawable.background_redondo_verde
                } else {
                    R.drawable.background_redondo_cinza
                }
            )
        }
    }
}
