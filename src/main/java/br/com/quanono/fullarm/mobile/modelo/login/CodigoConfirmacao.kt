/*
 * Answer to a code request; its id is what resendCode sends.
 */
package br.com.quanono.fullarm.mobile.modelo.login

class CodigoConfirmacao {
    var id: Long? = null
}
