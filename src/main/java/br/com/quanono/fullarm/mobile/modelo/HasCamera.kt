/*
 * Contract for models that carry a camera flag and a nullable camera list.
 */
package br.com.quanono.fullarm.mobile.modelo

import br.com.quanono.fullarm.mobile.modelo.camera.Camera

interface HasCamera {

    var possui_camera: Boolean
    var cameras: List<Camera>?

}
