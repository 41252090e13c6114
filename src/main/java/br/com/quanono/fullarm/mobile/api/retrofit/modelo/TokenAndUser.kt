/*
 * The session from the login endpoints, which PreferencesRepository stores.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.modelo

class TokenAndUser {
    var access_token: String = ""
    var refresh_token: String = ""
    var id_usuario: Long = 0
}
