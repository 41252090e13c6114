/*
 * Holds one-line wrappers around platform constructors and calls. Each wrapper passes its
 * arguments straight to the platform and returns the result unchanged, with no version check of
 * its own. @JvmStatic lets Java code call them as static methods on the object.
 */
package br.com.quanono.fullarm.mobile.extension

import android.app.NotificationChannel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaRecorder
import androidx.fragment.app.FragmentActivity

// Wrappers for platform calls that need newer API levels
object NewerApiCalls {
    @JvmStatic
    fun createNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    /**
     * The flags go to the platform registerReceiver unchanged. The returned Intent is the first
     * sticky broadcast that matches the filter, or null.
     */
    @JvmStatic
    fun registerReceiver(
            activity: FragmentActivity,
            receiver: BroadcastReceiver,
            filter: IntentFilter,
            flags: Int
    ): Intent? {
        return activity.registerReceiver(receiver, filter, flags)
    }

    @JvmStatic
    fun createMediaRecorder(context: Context): MediaRecorder {
        return MediaRecorder(context)
    }

    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun noOp1() {
    }
}
