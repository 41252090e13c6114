/*
 * Jackson-mapped model that implements Device and HasCamera and ignores unknown JSON keys. Its
 * camera state lives in possui_camera and cameras, next to plain display fields.
 */
package br.com.quanono.fullarm.mobile.modelo

import br.com.quanono.fullarm.mobile.api.retrofit.modelo.Device
import br.com.quanono.fullarm.mobile.modelo.camera.Camera
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class AtalhoDashboard: Device, HasCamera {

    override var id = 0
    override var possui_camera = false

    /**
     * Plain getter that returns possui_camera, the same value the interface property exposes.
     */
    fun possuiCamera() = possui_camera

    override var descricao = ""
    override var tipo_periferico: Int? = 5

    var ativo = false
    var cor = ""
    var icone = ""
    var possui_grupo_sem_acoes = false

    override var cameras: List<Camera>? = listOf()

}
