/*
 * Shows a screen whose single retry button returns to the previous destination in the navigation
 * graph. When nothing can be popped, it recreates the host activity instead. The binding exists
 * only from onCreateView to onDestroyView.
 */
package br.com.quanono.fullarm.mobile.ui.modules.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import br.com.quanono.fullarm.mobile.databinding.FragmentSemInternetBinding

class SemInternetFragment : Fragment() {

    private var _binding: FragmentSemInternetBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSemInternetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is wired here, after onCreateView has inflated the binding it reads.
        configuraBotaoTentarNovamente()
    }

    private fun configuraBotaoTentarNovamente() {
        binding.fragmentSemInternetTentarNovamenteButton.setOnClickListener {
            retornarTela()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun retornarTela() {
        val popBackStackWasSuccessful = findNavController().popBackStack()
        // false means no destination sits below this one, so recreating the activity rebuilds its
        // navigation from the start.
        if (!popBackStackWasSuccessful) {
            activity?.recreate()
        }
    }
}
