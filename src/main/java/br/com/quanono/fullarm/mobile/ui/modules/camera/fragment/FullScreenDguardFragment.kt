/*
 * Shows one CameraDguard image full screen and keeps it refreshing. The camera comes from the
 * fragment arguments and is given to CameraViewModel. The fragment then requests an image and
 * observes dGuardBitmap. Each non-null bitmap triggers the next request, so the loop stops on a
 * null result or when the view is destroyed.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.databinding.FragmentDguardFullscreenBinding
import br.com.quanono.fullarm.mobile.modelo.camera.CameraDguard
import br.com.quanono.fullarm.mobile.ui.modules.camera.viewmodel.CameraViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class FullScreenDguardFragment : Fragment() {
    private var _binding: FragmentDguardFullscreenBinding? = null
    private val viewModel by viewModel<CameraViewModel>()

    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDguardFullscreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the CAMERA_DGUARD argument, no camera is set on the view model, but the first
        // image request below still runs.
        arguments?.getParcelable<CameraDguard>("CAMERA_DGUARD")?.let { camera ->
            viewModel.setCamera(camera)
        }
        // Each received frame requests the next one, keeping the image refreshing
        viewModel.dGuardBitmap.observe(viewLifecycleOwner) { bitmap ->
            if (bitmap != null) {
                binding.fragmentDguardImageView.setImageBitmap(bitmap)
                atualizaImagem()
            } else
                binding.fragmentDguardImageView.setImageResource(R.drawable.imagem_nao_encontrada)
        }
        // Sends the first request. Later requests come only from the observer, so without this
        // call no refresh would begin.
        atualizaImagem()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws. The observer is tied to viewLifecycleOwner, so it
        // stops before that can happen.
        _binding = null
    }

    private fun atualizaImagem() { viewModel.getNewDguardImage() }
}
