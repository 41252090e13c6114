/*
 * Holds the call's data or its error; safeApiCall sets only one of them.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.client

import br.com.quanono.fullarm.mobile.resource.ErrorState

class RespostaWebClient2<T>(val data: T? = null, val error: ErrorState? = null)
