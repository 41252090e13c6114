/*
 * Lists the panels held by the activity-shared MainViewModel and opens the one tapped in the panel
 * screen. The view model's paineis LiveData drives the list. A tap reads the PainelVirtual at that
 * row and passes it under the "painel_virtual" key to the panel destination. Each time the view is
 * created, the fragment asks the view model to reload.
 */
package br.com.quanono.fullarm.mobile.ui.modules.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.databinding.FragmentSistemasBinding
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual
import br.com.quanono.fullarm.mobile.ui.modules.app.viewmodel.MainViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * The account's systems; a tap opens that panel.
 */
class SistemasFragment : Fragment() {

    private var _binding: FragmentSistemasBinding? = null

    /**
     * Throws between onDestroyView and the next onCreateView, so it may only be read while the
     * view exists.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the list and the modules loaded here are seen by the other
     * fragments and survive navigation between them.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSistemasBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view's lifecycle: a recreated view receives the last list again, and a
        // destroyed one stops receiving. Each list builds a new ArrayAdapter, which shows every
        // panel through its toString.
        mainViewModel.paineis.observe(viewLifecycleOwner) { paineis ->
            binding.fragmentSistemasLista.adapter =
                ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, paineis)
        }
        binding.fragmentSistemasLista.setOnItemClickListener { parent, _, posicao, _ ->
            val painel = parent.getItemAtPosition(posicao) as PainelVirtual
            findNavController().navigate(R.id.painel_virtual_fragment, bundleOf("painel_virtual" to painel))
        }
        // Reloaded each time the list is shown again, e.g. back from an error screen
        mainViewModel.atualiza()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment holds no views while it sits on the back
        // stack.
        _binding = null
    }
}
