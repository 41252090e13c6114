/*
 * Vibrates the phone for 100 ms, and does nothing when the fragment has no context or no vibrator
 * is found.
 */
package br.com.quanono.fullarm.mobile.extension

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.fragment.app.Fragment

@Suppress("DEPRECATION")
fun Fragment.vibrarCelular() {
    (context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.let {
        // VibrationEffect exists from API 26; older versions use the deprecated millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            it.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        else
            it.vibrate(100)
    }
}
