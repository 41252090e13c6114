/*
 * Underlines a TextView's text while keeping its other paint flags.
 */
package br.com.quanono.fullarm.mobile.extension

import android.graphics.Paint
import android.widget.TextView

fun TextView.colocaUnderline(){
    this.paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
