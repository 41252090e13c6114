/*
 * Shows one alarm panel passed in the fragment arguments and lets the user send arm, disarm, siren
 * and related commands to it. onViewCreated builds the sector adapter, the expanding command area
 * and the status controller from the binding, then attaches observers from PainelViewModel. Panel
 * emissions refresh the description, the sectors and the connection route. Status changes redraw
 * the buttons, and command-status updates decide whether the status view accepts clicks and
 * surface errors. A tap on the status view expands or collapses the command area, and command
 * buttons go through enviarComando, which blocks a second send from the same button until the
 * first result arrives.
 */
package br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import br.com.quanono.fullarm.mobile.AnalyticsEvents
import br.com.quanono.fullarm.mobile.R
import br.com.quanono.fullarm.mobile.constantes.StatusPanel
import br.com.quanono.fullarm.mobile.databinding.FragmentPainelVirtualBinding
import br.com.quanono.fullarm.mobile.extension.collectWhenStarted
import br.com.quanono.fullarm.mobile.extension.fadeInFadeOut
import br.com.quanono.fullarm.mobile.extension.fastFadeInFadeOut
import br.com.quanono.fullarm.mobile.extension.formataTextoComHtml
import br.com.quanono.fullarm.mobile.extension.vibrarCelular
import br.com.quanono.fullarm.mobile.modelo.Comando
import br.com.quanono.fullarm.mobile.modelo.PainelVirtual
import br.com.quanono.fullarm.mobile.resource.ResourceComando
import br.com.quanono.fullarm.mobile.ui.animation.ExpandViewController
import br.com.quanono.fullarm.mobile.ui.modules.app.viewmodel.MainViewModel
import br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.ErroStatusComando
import br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.adapter.SectorAdapter
import br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.controller.StatusComandoController
import br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.controller.StatusPainelController
import br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.viewmodel.PainelViewModel

import com.google.android.material.snackbar.Snackbar

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PainelVirtualFragment : Fragment(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Backing field set in onCreateView and cleared in onDestroyView; the binding getter throws if
     * it is read outside that window.
     */
    private var _binding: FragmentPainelVirtualBinding? = null
    private val binding: FragmentPainelVirtualBinding
        get() = _binding!!

    private val analytics: AnalyticsEvents by inject()

    /**
     * Lazy, so it is first built in onViewCreated; it also holds the sectors marked for inhibition
     * (inhibitArray), which are read when arming.
     */
    private val adapter by lazy {
        SectorAdapter(context)
    }

    /**
     * The panel is read from the "painel_virtual" argument and passed to the view model factory as
     * its parameter. On API 33 and up the typed getSerializable is used, otherwise the deprecated
     * cast form. An exception from the first try retries the deprecated form, and a second failure
     * or missing arguments gives null.
     */
    private val viewModel: PainelViewModel by viewModel {
        parametersOf(
            arguments?.let { args ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        args.getSerializable("painel_virtual", PainelVirtual::class.java)
                    else
                        @Suppress("DEPRECATION")
                        args.getSerializable("painel_virtual") as PainelVirtual?
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Fallback to the deprecated lookup
                    try {
                        @Suppress("DEPRECATION")
                        args.getSerializable("painel_virtual") as PainelVirtual?
                    } catch (e1: Exception) {
                        null
                    }
                }
            }
        )
    }

    /**
     * Scoped to the host activity; its modulos value tells whether the accidental-trigger module
     * is active.
     */
    private val mainViewModel: MainViewModel by activityViewModel()

    /**
     * Lazy; it renders both command statuses from the view model and the local executing state
     * shown just before a send.
     */
    private val statusComando by lazy {
        StatusComandoController(context)
    }

    /**
     * These hold the views of the current binding, so each new view gets its own. A missing
     * context gives the animation a null height.
     */
    private lateinit var animation: ExpandViewController
    private lateinit var painelController: StatusPainelController

    /**
     * IDs of buttons whose command was sent but has no result yet; enviarComando adds an ID and
     * comandoEnviado removes it.
     */
    private val views: MutableList<Int> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPainelVirtualBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.fragmentPainelVirtualSetoresListView.adapter = adapter
        animation = ExpandViewController(
            binding.fragmentPainelVirtualComandos,
            context?.resources?.getDimensionPixelSize(R.dimen.painel_virtual_comandos_height)
        )
        painelController = binding.run {
            StatusPainelController(
                fragmentPainelVirtualArmarStay,
                fragmentPainelVirtualArmar,
                fragmentPainelVirtualDesarmar,
                fragmentPainelVirtualDesarmarSobCoacao,
                fragmentPainelVirtualDisparoAcidental,
                fragmentPainelVirtualStatusTextView,
                fragmentPainelVirtualStatusImageView
            )
        }

        // painelController and animation must be assigned before these calls, because the
        // observers and click handlers read them.
        configuraClicks()
        subscribePanelStatusUpdates()
        configuraAtualizacaoDoPainel()
        configuraAtualizaDosComandos(view)

        configuraSirene()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to release the old
        // view tree.
        _binding = null
    }

    /**
     * Configura opção de acionamento da sirene
     */
    private fun configuraSirene() {
        // The siren button is shown, and its observer registered, only when the panel offers the
        // siren command.
        if (viewModel.painelVirtual.comandos_disponiveis.acionamento_sirene) {
            binding.fragmentPainelVirtualSirene.visibility = View.VISIBLE

            viewModel.sirene?.observe(viewLifecycleOwner) { sireneAtiva ->
                sireneAtiva?.let {
                    binding.fragmentPainelVirtualSirene.run {
                        // true gives a red background with a fast fade loop, false clears the
                        // animation and sets light grey, and null is ignored.
                        if (it) {
                            fastFadeInFadeOut()
                            setBackgroundColor(ContextCompat.getColor(context, R.color.vermelho))
                        } else {
                            clearAnimation()
                            setBackgroundColor(ContextCompat.getColor(context, R.color.cinzaClaro))
                        }
                    }
                }
            }
        } else {
            binding.fragmentPainelVirtualSirene.visibility = View.GONE
        }
    }

    private fun configuraAtualizaDosComandos(view: View) {
        // One error handler serves both streams below, the command-status LiveData and the flow of
        // uncaught panel status messages.
        val erroStatusComando = setUpErrorCommandsHandler()
        viewModel.statusComando()?.observe(viewLifecycleOwner) { comando ->
            updateCommandStatus(comando, view, erroStatusComando)
        }

        viewModel.uncaughtPanelStatusMessage.collectWhenStarted(viewLifecycleOwner) { comando ->
            updateCommandStatus(comando, view, erroStatusComando)
        }
    }

    private fun updateCommandStatus(
            resource: ResourceComando<Comando>,
            view: View,
            erroStatusComando: ErroStatusComando?
    ) {
        // The status view gets its click listener back only once the command is finished; while
        // the command runs, taps are dropped but long clicks still work.
        habilitaEnviarComando(resource.finalizado)

        resource.dado?.let { comando ->
            if (!statusComando.atualiza(view, comando))
                // When the controller does not handle the command, the status LiveData is reset to
                // the view model's current status, which makes subscribePanelStatusUpdates redraw
                // the buttons.
                viewModel.status.value = viewModel.get_status()
            if (resource.erro)
                erroStatusComando?.mostraErro(comando)
        }
    }

    private fun setUpErrorCommandsHandler(): ErroStatusComando? {
        // Gives null without a context. The handler gets the sectors of the panel value present at
        // setup time and a callback that resends a command with given sectors. The callback shows
        // a toast when the send result is false and prints any exception thrown while sending.
        return context?.let { ctx ->
            ErroStatusComando(
                ctx,
                viewModel.painel?.value?.setores,
                { idComando, setores ->
                    try {
                        viewModel.sendCommand(idComando, setores).observe(viewLifecycleOwner) {
                            if (!it)
                                Toast.makeText(ctx, getString(R.string.comando_nao_enviado), Toast.LENGTH_SHORT).show()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                },
                activity?.window?.decorView as ViewGroup
            )
        }
    }

    private fun habilitaEnviarComando(habilita: Boolean) {
        if (habilita)
            binding.fragmentPainelVirtualStatus.setOnClickListener(this)
        else
            binding.fragmentPainelVirtualStatus.setOnClickListener(null)
    }

    private fun configuraAtualizacaoDoPainel() {
        // Each panel emission first lets the view model recompute status from it, then refreshes
        // the text, the sector list and the connection route.
        viewModel.painel?.observe(viewLifecycleOwner) { painel ->
            viewModel.atualizaStatus(painel)
            atualizaDescricao(painel.descricao)
            atualizaListaDeSetores(painel)
            atualizaViaDeConexao(painel)
        }
    }

    private fun subscribePanelStatusUpdates() {
        viewModel.status.observe(viewLifecycleOwner) {
            updatePanelStatus()
        }
    }

    private fun updatePanelStatus() {
        // Defaults to false while the modules are not loaded.
        val disparoAcidentalAtivo = mainViewModel.modulos.value?.disparoAcidental?.isAtivo ?: false
        painelController.atualizaPainel(viewModel.painelVirtual, disparoAcidentalAtivo)
    }

    private fun atualizaViaDeConexao(painel: PainelVirtual) {
        binding.fragmentPainelVirtualViaDeConexao.run {
            // "E" shows ETH, "G" shows GPRS, and any other value hides the label.
            when (painel.via_conexao) {
                "E" -> {
                    visibility = View.VISIBLE
                    text = context?.formataTextoComHtml(R.string.via_de_conexao, "ETH")
                }
                "G" -> {
                    visibility = View.VISIBLE
                    text = context?.formataTextoComHtml(R.string.via_de_conexao, "GPRS")
                }
                else -> visibility = View.GONE
            }
        }
    }

    private fun configuraClicks() {
        binding.apply {

            fragmentPainelVirtualStatus.apply {
                // A tap toggles the command area, and a long click opens it with the duress disarm
                // option.
                setOnClickListener(this@PainelVirtualFragment)
                setOnLongClickListener(this@PainelVirtualFragment)
            }

            fragmentPainelVirtualArmar.setOnClickListener(this@PainelVirtualFragment)
            fragmentPainelVirtualArmarStay.setOnClickListener(this@PainelVirtualFragment)
            fragmentPainelVirtualDesarmar.setOnClickListener(this@PainelVirtualFragment)
            fragmentPainelVirtualSirene.setOnClickListener(this@PainelVirtualFragment)
            fragmentPainelVirtualDisparoAcidental.setOnClickListener(this@PainelVirtualFragment)
            fragmentPainelVirtualDesarmarSobCoacao.setOnClickListener(this@PainelVirtualFragment)
        }
    }

    private fun atualizaDescricao(descricao: String?) {
        binding.fragmentPainelVirtualDescricao.text = descricao
    }

    private fun atualizaListaDeSetores(painel: PainelVirtual) {
        adapter.updateSectors(painel)

        configuraTamanhoDaLista(adapter)

        // With no sectors both header labels are hidden, and sectors show them again.
        if (adapter.count < 1) {
            binding.fragmentPainelVirtualSetoresTextView.visibility = View.GONE
            binding.fragmentPainelVirtualInibirTextView.visibility = View.GONE
        } else {
            binding.fragmentPainelVirtualSetoresTextView.visibility = View.VISIBLE
            binding.fragmentPainelVirtualInibirTextView.visibility = View.VISIBLE
        }
    }

    private fun configuraTamanhoDaLista(adapter: SectorAdapter) {
        // The list height is set to the row count times the item height so every row shows without
        // scrolling; for example, 4 sectors at 48 px give 192 px. Without a context the height is
        // left unchanged.
        context?.let { context ->
            binding.fragmentPainelVirtualSetoresListView.layoutParams.height =
                adapter.count * context.resources.getDimensionPixelSize(R.dimen.item_setores_layout_height)
        }
    }

    /**
     * Returns false when the panel is disconnected, so the long click is not consumed. With no
     * commands available it shows a snackbar. Otherwise, and only when collapsed, it vibrates,
     * swaps in duress disarm and expands. Any other view, or an area already open, just consumes
     * the event.
     */
    override fun onLongClick(view: View?): Boolean {
        when (view?.id) {
            R.id.fragment_painel_virtual_status -> {

                if (viewModel.get_status() == StatusPanel.DISCONNECTED.rawValue)
                    return false

                if (hasNoAction(viewModel.painelVirtual)) {
                    cannotExpand()
                    return true
                }

                if (!animation.expanded) {
                    vibrarCelular()
                    habilitaCoacao(true)

                    animation.toggle()
                }
            }
        }
        return true
    }

    /**
     * Has no effect while the panel is disarmed. true shows duress disarm in place of normal
     * disarm and, when the panel is burgled and the accidental-trigger module is active, hides the
     * accidental-trigger button. false reverses both.
     */
    private fun habilitaCoacao(coacao: Boolean) {
        if (viewModel.get_status() != StatusPanel.DISARMED.rawValue) {
            binding.fragmentPainelVirtualDesarmarSobCoacao.visibility = if(coacao) View.VISIBLE else View.GONE
            binding.fragmentPainelVirtualDesarmar.visibility = if(coacao) View.GONE else View.VISIBLE

            if (viewModel.get_status() == StatusPanel.BURGLED.rawValue && mainViewModel.modulos.value?.disparoAcidental?.isAtivo == true) {
                binding.fragmentPainelVirtualDisparoAcidental.visibility = if(coacao) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Every click plays a fade first; the status branch cancels it right away, and command buttons
     * keep it until comandoEnviado clears it.
     */
    override fun onClick(view: View?) {
        view?.let {
            it.fadeInFadeOut()
        }

        if (view == null) return

        when (view.id) {
            R.id.fragment_painel_virtual_status -> {
                view.clearAnimation()

                if (viewModel.get_status() == StatusPanel.DISCONNECTED.rawValue)
                    return

                if (hasNoAction(viewModel.painelVirtual)) {
                    cannotExpand()
                    return
                }

                // A tap always restores the normal disarm option before toggling, so duress disarm
                // appears only after a long click.
                habilitaCoacao(false)

                animation.toggle()
            }
            R.id.fragment_painel_virtual_armar -> {
                // If the user marked sectors to inhibit, a different command ID carries them;
                // otherwise the plain arm command is sent with no sectors.
                if (adapter.inhibitArray.isNotEmpty())
                    armarInibindoSetores(view)
                else
                    armar(view)
            }
            R.id.fragment_painel_virtual_armar_stay -> {
                if (adapter.inhibitArray.isNotEmpty())
                    armarStayInibindoSetor(view)
                else
                    armarStay(view)
            }
            R.id.fragment_painel_virtual_desarmar -> {
                desarmar(view)
            }
            R.id.fragment_painel_virtual_desarmar_sob_coacao -> {
                desarmarSobCoacao(view)
            }
            R.id.fragment_painel_virtual_disparo_acidental -> {
                desarmarAcidental(view)
            }
            R.id.fragment_painel_virtual_sirene -> {
                enviarComandoParaSirene(view)
            }
        }
    }

    private fun enviarComandoParaSirene(view: View) {
        // Sends one command ID when the siren is active and another when it is not. With no known
        // siren state nothing is sent and the click fade is cancelled.
        viewModel.sirene?.value?.let { sireneAtiva ->
            if (sireneAtiva)
                enviarComando(view, 57)
            else
                enviarComando(view, 56)
        } ?: view.clearAnimation()
    }

    private fun desarmarAcidental(view: View) {
        // Each wrapper here sends one fixed command ID; only the two inhibit variants pass the
        // adapter's inhibitArray as sectors.
        enviarComando(view, 43)
    }

    private fun desarmarSobCoacao(view: View) {
        enviarComando(view, 40)
    }

    private fun desarmar(view: View) {
        enviarComando(view, 2)
    }

    private fun armarStay(view: View) {
        enviarComando(view, 4)
    }

    private fun armarStayInibindoSetor(view: View) {
        enviarComando(view, 37, adapter.inhibitArray)
    }

    private fun armar(view: View) {
        enviarComando(view, 1)
    }

    private fun armarInibindoSetores(view: View) {
        enviarComando(view, 3, adapter.inhibitArray)
    }

    /**
     * Closes the command area, shows the executing state, sends the command and records the button
     * ID. The result is observed with the fragment as lifecycle owner. A false result also redraws
     * the panel buttons from the current state, and every result is logged to analytics with the
     * panel ID, the command ID and the success flag.
     */
    fun enviarComando(view: View, comando: Int, setores: ArrayList<Int>? = null) {
        // Ignores a view whose command is still pending
        if (views.isEmpty() || !views.contains(view.id)) {
            animation.close()
            updateExecutingCommand()

            viewModel.sendCommand(comando, setores).observe(this) {
                comandoEnviado(it, view)

                if(!it) updatePanelStatus()

                analytics.eventoPainel(viewModel.painelVirtual.id, comando, it, false)
            }
            views.add(view.id)
        }
    }

    private fun updateExecutingCommand() {
        // Shows a locally built Comando with status 2 through the same controller that renders
        // view model statuses; requireView throws when there is no view.
        statusComando.atualiza(
            requireView(),
            Comando().apply {
                status = 2
            }
        )
    }

    private fun comandoEnviado(enviado: Boolean, view: View) {
        if (!enviado)
            Toast.makeText(context, getString(R.string.comando_nao_enviado), Toast.LENGTH_SHORT).show()
        else
            Toast.makeText(context, getString(R.string.comando_enviado), Toast.LENGTH_SHORT).show()

        // Removing the ID lets the same button send again, and clearing the animation stops the
        // fade started in onClick.
        views.remove(view.id)
        view.clearAnimation()
    }

    private fun hasNoAction(painel: PainelVirtual): Boolean {
        // True when the panel reports that none of its commands is available.
        return !painel.comandos_disponiveis.haveAnyCommandAvailable()
    }

    private fun cannotExpand() {
        // The snackbar is anchored to the fragment's view, so this needs both a context and a
        // view.
        Snackbar.make(
            requireContext(),
            requireView(),
            getString(R.string.panel_without_comand_warning),
            Snackbar.LENGTH_SHORT
        ).show()
    }
}
