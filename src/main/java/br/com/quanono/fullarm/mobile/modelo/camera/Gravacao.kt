package br.com.quanono.fullarm.mobile.modelo.camera

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One recording of a camera; inicio and fim in the format of String.toDate().
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Gravacao {
    var inicio = ""
    var fim = ""
}
