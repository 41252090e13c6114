/*
 * Tells whether a camera's id matches any camera in a list.
 */
package br.com.quanono.fullarm.mobile.helper

import br.com.quanono.fullarm.mobile.modelo.camera.Camera

object CameraHelper {

    fun ehCameraJaAdicionada(camera: Camera, cameraJaAdicionada : List<Camera>) : Boolean {
        return cameraJaAdicionada.any { camera.id == it.id }
    }
}
