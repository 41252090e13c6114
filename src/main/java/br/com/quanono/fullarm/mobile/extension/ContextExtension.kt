/*
 * Fills a string resource with args, then parses the result as legacy-mode HTML into styled text.
 */
package br.com.quanono.fullarm.mobile.extension

import android.content.Context
import android.text.Spanned
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat

fun Context.formataTextoComHtml(@StringRes id: Int, vararg args: Any?): Spanned =
    HtmlCompat.fromHtml(getString(id, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)
