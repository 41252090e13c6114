package br.com.quanono.fullarm.mobile.api.retrofit.client

class RespostaWebClient<T>(val dados: T? = null, val status: Status) {

    enum class Status {
        SUCCESS,
        // The server refused the request (4xx other than 401 and 403)
        BAD,
        SEM_CONEXAO,
        // The session was lost and could not be renewed
        NAO_AUTORIZADO,
        BLOQUEADO,
        ERRO
    }

    companion object {
        fun status(codigo: Int) = when (codigo) {
            in 200..299 -> Status.SUCCESS
            401 -> Status.NAO_AUTORIZADO
            403 -> Status.BLOQUEADO
            in 400..499 -> Status.BAD
            else -> Status.ERRO
        }
    }
}
