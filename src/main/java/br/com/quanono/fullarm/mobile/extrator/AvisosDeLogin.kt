/*
 * Supplies the JSON keys, in display order, that FormularioDeAvisos reads from login error
 * responses.
 */
package br.com.quanono.fullarm.mobile.extrator

class AvisosDeLogin : FormularioDeAvisos() {

    override val CLASS_TAG = "AvisosDeLogin"

    override val chavesDeErro = listOf(
        "numero",
        "mobile",
        "ddi",
        "error_description",
        "erro",
        "login",
        "password",
        "diferenca_millisegundos",
        "numero_nao_cadastrado",
        "mensagem"
    )
}
