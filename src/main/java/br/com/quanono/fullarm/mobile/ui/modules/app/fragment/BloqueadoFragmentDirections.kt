package br.com.quanono.fullarm.mobile.ui.modules.app.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import br.com.quanono.fullarm.mobile.R

/** Written by hand as the safe-args plugin would generate it from res/xml/nav_graph.xml. */
class BloqueadoFragmentDirections private constructor() {
    companion object {
        fun acaoBloqueadoParaTrocarDeSistema(): NavDirections =
            ActionOnlyNavDirections(R.id.acao_bloqueado_para_trocar_de_sistema)
    }
}
