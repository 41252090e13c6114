package br.com.quanono.fullarm.mobile.resource

import br.com.quanono.fullarm.mobile.api.retrofit.client.RespostaWebClient

/**
 * A failed call: the kind of failure, as TratadorDeErros tells them apart, and the server's text.
 */
data class ErrorState(val status: RespostaWebClient.Status, val mensagem: String = "")
