/*
 * Reads typed Serializable and Parcelable extras from an Intent. On Android 13 (TIRAMISU) and
 * later it uses the overloads that take a class. On earlier versions it uses the untyped getter
 * with a safe cast. If the first attempt throws, the exception is printed and the untyped getter
 * is tried once more. A missing key, a wrong type or a second failure gives null. The functions
 * are inline with reified T because T::class.java and the cast need the real type.
 */
package br.com.quanono.fullarm.mobile.extension

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Serializable> Intent.getSafeSerializableExtra(name: String): T? {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getSerializableExtra(name, T::class.java)
        } else {
            // as? gives null on a type mismatch instead of throwing.
            this.getSerializableExtra(name) as? T?
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Fallback path: the same untyped read, with any exception it throws turned into null.
        try {
            this.getSerializableExtra(name) as? T?
        } catch (e: Exception) {
            null
        }
    }
}

inline fun <reified T : Parcelable> Intent.getSafeParcelableExtra(name: String): T? {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getParcelableExtra(name, T::class.java)
        } else {
            this.getParcelableExtra<Parcelable>(name) as? T?
        }
    } catch (e: Exception) {
        e.printStackTrace()
        try {
            this.getParcelableExtra<Parcelable>(name) as? T?
        } catch (e: Exception) {
            null
        }
    }
}
