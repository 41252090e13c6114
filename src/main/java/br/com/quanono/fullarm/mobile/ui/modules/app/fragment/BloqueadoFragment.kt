/*
 * Shows a screen titled with R.string.sistema_bloqueado whose single button navigates through the
 * acaoBloqueadoParaTrocarDeSistema action. The view binding lives only between onCreateView and
 * onDestroyView.
 */
package br.com.quanono.fullarm.mobile.ui.modules.app.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.databinding.FragmentBloqueadoBinding

class BloqueadoFragment : Fragment() {

    private var _binding: FragmentBloqueadoBinding? = null

    /**
     * The binding is valid only while the view exists; reading it after onDestroyView throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBloqueadoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(R.string.sistema_bloqueado)
        binding.fragmentBloqueadoTrocarDeSistema.setOnClickListener {
            try {
                // navigate throws IllegalArgumentException when the current destination lacks this
                // action, for example after a quick double tap has already moved on. The error is
                // logged instead of crashing.
                findNavController().navigate(BloqueadoFragmentDirections.acaoBloqueadoParaTrocarDeSistema())
            } catch (e: Exception) {
                Log.e(TAG, "onViewCreated: ", e)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding keeps the fragment from holding the destroyed views while it sits
        // on the back stack.
        _binding = null
    }

    companion object {
        private const val TAG = "BloqueadoFragment"
    }
}
