/*
 * Two overloads, one for plain text and one for a string resource. Each sets the text, adds an
 * "OK" action that dismisses the Snackbar, then shows it.
 */
package br.com.quanono.fullarm.mobile.extension

import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

fun Snackbar.mostraAvisoComConfirmacao(string: String) {
    setText(string)

    setAction("OK") {
        dismiss()
    }

    show()
}

fun Snackbar.mostraAvisoComConfirmacao(@StringRes resId: Int) {
    setText(resId)

    setAction("OK") {
        dismiss()
    }

    show()
}
