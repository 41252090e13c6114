package br.com.quanono.fullarm.mobile.ui.modules.camera.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.quanono.fullarm.mobile.api.retrofit.RetrofitClient
import br.com.quanono.fullarm.mobile.api.retrofit.service.CameraService
import br.com.quanono.fullarm.mobile.modelo.camera.CameraDguard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * setCamera must be called before getNewDguardImage. With no camera, the !! throws inside the try,
 * and a null image is posted.
 */
class CameraViewModel(retrofitClient: RetrofitClient) : ViewModel() {

    private val service: CameraService = retrofitClient
        .getRetrofitWithHttpClient(RetrofitClient.Companion.ClientType.Auth)
        .create(CameraService::class.java)

    private var camera: CameraDguard? = null
    private val mDguardBitmap = MutableLiveData<Bitmap?>()
    val dGuardBitmap: LiveData<Bitmap?> = mDguardBitmap

    fun setCamera(camera: CameraDguard) {
        this.camera = camera
    }

    /**
     * Posts the camera's current image, or null when there is no camera or the call fails. The
     * short wait paces the fragment's refresh loop.
     */
    fun getNewDguardImage() {
        // Each call starts its own coroutine, so two calls close together post two images in the
        // order their requests finish.
        viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            // postValue is used because the coroutine runs on the IO dispatcher. If several values
            // are posted before the main thread runs, observers get only the last.
            mDguardBitmap.postValue(
                try {
                    // use closes the response stream even if decoding fails. decodeStream gives
                    // null for bytes it cannot decode, which also reaches observers as null.
                    service.getDguardImage(camera!!.id).byteStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    null
                }
            )
        }
    }
}
