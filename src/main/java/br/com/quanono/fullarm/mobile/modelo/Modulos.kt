package br.com.quanono.fullarm.mobile.modelo

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The account's optional modules (GET v1/modulos).
 */
class Modulos {
    @JsonProperty("disparo_acidental") var disparoAcidental: Modulo? = null

    class Modulo {
        @JsonProperty("ativo") var isAtivo = false
    }
}
