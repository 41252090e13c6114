package br.com.quanono.fullarm.mobile.ui.animation

import android.view.View
import android.view.ViewGroup

/**
 * Opens the view to height (wrap content when null) or closes it to 0. The view's layout must
 * start closed (height 0).
 */
class ExpandViewController(private val view: View, private val height: Int?) {

    var expanded = false
        private set

    fun toggle() {
        expanded = !expanded
        view.layoutParams.height = if (expanded) height ?: ViewGroup.LayoutParams.WRAP_CONTENT else 0
        view.requestLayout()
    }

    fun close() {
        if (expanded) toggle()
    }
}
