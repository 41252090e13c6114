/*
 * Presents a screen with two actions. Retry clears the couldNotRenewAuth flag in
 * PreferencesRepository and returns to the previous destination, or recreates the activity when
 * there is nothing to pop. Go-to-login first asks for confirmation. On yes, it logs out through
 * the repository and starts LoginActivity in a fresh task with a fade animation.
 */
package br.com.quanono.fullarm.mobile.ui.modules.app.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.api.preferences.sessao.PreferencesRepository
import br.com.quanono.fullarm.mobile.databinding.FragmentExpiradoBinding
import br.com.quanono.fullarm.mobile.ui.modules.login.activity.LoginActivity
import org.koin.android.ext.android.inject

class FailToRefreshTokenFragment : Fragment() {

    private var _binding: FragmentExpiradoBinding? = null

    private val binding get() = _binding!!

    /**
     * Koin resolves the repository lazily, on first access, which here happens only inside a click
     * handler.
     */
    private val preferences by inject<PreferencesRepository>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExpiradoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(R.string.no_connection)

        binding.fragmentExpiradoIrParaLogin.setOnClickListener {
            activity?.run {
                // activity?.run skips the dialog if the fragment is no longer attached.
                builderLogoutConfirmationDialog(this).create().show()
            }
        }

        binding.fragmentExpiradoTentarNovamente.setOnClickListener {
            try {
                // The flag is cleared before navigating away, so whatever runs next reads false.
                preferences.postCouldNotRenewAuth(false)
                val popBackStackWasSuccessful = findNavController().popBackStack()
                // popBackStack returns false when nothing is below this fragment, for example when
                // it is the start destination. Recreating the activity then rebuilds its screens
                // from scratch.
                if (!popBackStackWasSuccessful) {
                    activity?.recreate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun builderLogoutConfirmationDialog(fragmentActivity: FragmentActivity) =
        AlertDialog.Builder(fragmentActivity).apply {
            setTitle(R.string.confirmar)
            setMessage(getString(R.string.confirmacao_auth_deslogar))
            setPositiveButton(R.string.sim) { _, _ ->
                val context = this.context
                // The session is cleared before LoginActivity starts, so the login screen opens
                // logged out.
                preferences.desloga()
                val intent = Intent(context, LoginActivity::class.java)
                // CLEAR_TASK only works together with NEW_TASK. Together they discard the current
                // task, so Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ContextCompat.startActivity(
                    context, intent,
                    ActivityOptionsCompat.makeCustomAnimation(
                        context,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                    ).toBundle()
                )
            }
            // The negative button only dismisses the dialog.
            setNegativeButton(R.string.nao) { _, _ -> }
        }
}
