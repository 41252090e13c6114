/*
 * Turns an API error body into display text. Either pegaMensagem overload passes text to
 * extraiMensagem. extraiMensagem parses it with ResponseParaJson and joins the values of the
 * subclass's chavesDeErro, in list order, one per line.
 */
package br.com.quanono.fullarm.mobile.extrator

import android.util.Log
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.IOException

abstract class FormularioDeAvisos {

    protected abstract val CLASS_TAG: String
    protected abstract val chavesDeErro: List<String>

    fun pegaMensagem(response: ResponseBody): String {
        return try {
            extraiMensagem(response.string())
        } catch (e: IOException) {
            Log.e(CLASS_TAG, "falha ao extrair mensagem da API")
            ""
        }
    }

    fun pegaMensagem(response: String): String {
        return try {
            extraiMensagem(response)
        } catch (e: IOException) {
            Log.e(CLASS_TAG, "falha ao extrair mensagem da API")
            ""
        }
    }

    fun extraiMensagem(errorBody: String): String {

        val stringBuilder = StringBuilder()
        val errorJson = ResponseParaJson(errorBody)
        if (errorJson != null) {
            for (chave in chavesDeErro) {
                if (errorJson.has(chave)) {
                    // getString is used, so a non-string value such as a number comes back as its
                    // text.
                    val mensagem: String = errorJson.getString(chave)
                    adicionarMensagem(stringBuilder, mensagem)
                }
            }
        }
        return stringBuilder.toString()
    }

    private fun adicionarMensagem(stringBuilder: StringBuilder, mensagem: String) {
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.append("\n")
        }
        stringBuilder.append(mensagem)
    }

    fun ResponseParaJson(response: String): JSONObject? {
        return try {
            val json = JSONObject(response)
            // A nested "erros" object replaces the top level. Any parse failure gives null, and so
            // an empty message.
            if (json.has("erros")) {
                json.getJSONObject("erros")
            } else {
                json
            }
        } catch (e: Exception) {
            null
        }
    }

}
