/*
 * Result of a callback-style call: the body on success, otherwise a message.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.client

interface WebClientCallback<T> {
    fun sucesso(resposta: T?)
    fun falha(mensagem: String)
}
