/*
 * Common fields of an automation device; tipo_periferico may be absent.
 */
package br.com.quanono.fullarm.mobile.api.retrofit.modelo

interface Device {
    var id: Int
    var descricao: String
    var tipo_periferico: Int?
}
