/*
 * Keeps the login session in a private preferences file. salva writes both tokens and the user id,
 * the getters read them back, and desloga wipes the file. couldNotRenewAuth is a flag that other
 * code raises through postCouldNotRenewAuth when renewal fails, and desloga lowers it again.
 */
package br.com.quanono.fullarm.mobile.api.preferences.sessao

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.quanono.fullarm.mobile.api.retrofit.modelo.TokenAndUser

/**
 * The session: tokens and user, kept in SharedPreferences.
 */
class PreferencesRepository(context: Context) {

    private val preferences = context.getSharedPreferences("sessao", Context.MODE_PRIVATE)

    private val mCouldNotRenewAuth = MutableLiveData(false)
    val couldNotRenewAuth: LiveData<Boolean> = mCouldNotRenewAuth

    /**
     * An absent token reads as empty, and estaLogado treats an empty token as logged out.
     */
    val token get() = preferences.getString(TOKEN, "") ?: ""
    val refreshToken get() = preferences.getString(REFRESH_TOKEN, "") ?: ""
    val idUsuario get() = preferences.getLong(ID_USUARIO, 0)

    fun salva(sessao: TokenAndUser) = preferences.edit()
        .putString(TOKEN, sessao.access_token)
        .putString(REFRESH_TOKEN, sessao.refresh_token)
        .putLong(ID_USUARIO, sessao.id_usuario)
        .apply()

    fun estaLogado() = token.isNotEmpty()

    fun desloga() {
        // clear removes every key in the "sessao" file, not only the three that salva writes.
        preferences.edit().clear().apply()
        mCouldNotRenewAuth.postValue(false)
    }

    fun postCouldNotRenewAuth(naoRenovou: Boolean) = mCouldNotRenewAuth.postValue(naoRenovou)

    companion object {
        private const val TOKEN = "token"
        private const val REFRESH_TOKEN = "refresh_token"
        private const val ID_USUARIO = "id_usuario"
    }
}
