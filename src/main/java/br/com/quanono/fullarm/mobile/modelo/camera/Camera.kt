/*
 * A camera parsed from JSON; unknown fields are skipped.
 */
package br.com.quanono.fullarm.mobile.modelo.camera

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Camera {
    var id: Long = 0
    var id_gravacao: Long = 0
    var descricao = ""
}
