/*
 * Starts Koin in onCreate with the application as androidContext, so appModule's bindings can be
 * resolved.
 */
package br.com.quanono.fullarm.mobile.application

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class FullarmApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@FullarmApplication)
            modules(appModule)
        }
    }
}
