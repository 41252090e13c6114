/*
 * Koin graph for the app. It holds one shared instance each of session storage, the Retrofit
 * builder, the web clients, the automation repository, the error handler, the event logger and the
 * camera position holder, plus a factory for each view model. Singles are created on first
 * request, so RetrofitClient is built only when a client first needs it.
 */
package br.com.quanono.fullarm.mobile.application

import br.com.quanono.fullarm.mobile.AnalyticsEvents
import br.com.quanono.fullarm.mobile.api.preferences.sessao.PreferencesRepository
import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.CameraWebClient
import br.com.quanono.fullarm.mobile.api.retrofit.client.LoginWebClient
import br.com.quanono.fullarm.mobile.repository.AutomacaoRepository
import br.com.quanono.fullarm.mobile.ui.modules.app.viewmodel.MainViewModel
import br.com.quanono.fullarm.mobile.ui.modules.automacao.viewmodel.AutomacaoViewModel
import br.com.quanono.fullarm.mobile.ui.modules.camera.activity.DguardActivity
import br.com.quanono.fullarm.mobile.ui.modules.camera.viewmodel.CameraViewModel
import br.com.quanono.fullarm.mobile.ui.modules.camera.viewmodel.GravacoesViewModel
import br.com.quanono.fullarm.mobile.ui.modules.sistemaseguranca.viewmodel.PainelViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    single { PreferencesRepository(androidContext()) }
    single { RetrofitClient(androidContext(), get()) }
    single { LoginWebClient() }
    single { CameraWebClient(get()) }
    single { AutomacaoRepository(get()) }
    single { TratadorDeErros(androidContext()) }
    single { AnalyticsEvents() }
    single { DguardActivity.PosicaoCamera() }
    viewModel { MainViewModel(get(), get()) }
    // PainelViewModel's first parameter is optional; getOrNull passes null when the caller gives
    // none.
    viewModel { p -> PainelViewModel(p.getOrNull(), get(), get()) }
    viewModel { CameraViewModel(get()) }
    viewModel { AutomacaoViewModel(get(), get()) }
    // GravacoesViewModel's first parameter is required; p.get fails if none is passed.
    viewModel { p -> GravacoesViewModel(p.get(), get(), get()) }
}
