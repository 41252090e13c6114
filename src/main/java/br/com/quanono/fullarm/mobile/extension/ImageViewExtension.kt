/*
 * Extension helpers that set an ImageView's image from a drawable resource id, resolved through
 * ContextCompat.
 */
package br.com.quanono.fullarm.mobile.extension

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat

fun ImageView.setDrawable(context: Context, idDrawable: Int) =
        setImageDrawable(ContextCompat.getDrawable(context, idDrawable))

/**
 * Uses the view's own context to resolve the drawable.
 */
fun ImageView.setIcone(icone: Int) = setDrawable(context, icone)
