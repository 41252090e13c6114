/*
 * A panel's siren state; ativa is false until parsed.
 */
package br.com.quanono.fullarm.mobile.modelo

class Sirene {
    var ativa = false
}
