/*
 * Makes a PopupMenu show its item icons. It uses reflection to find the private field named
 * "mPopup", read the helper object it holds, and call setForceShowIcon(true) on it. Any failure,
 * such as a missing field or method, is printed and ignored, and the menu stays as it was.
 */
package br.com.quanono.fullarm.mobile.extension

import android.widget.PopupMenu

fun PopupMenu.forcaIcones() {
    try {
        val fields = this.javaClass.declaredFields

        for (field in fields) {
            if ("mPopup" == field.name) {
                field.isAccessible = true
                val menuPopupHelper = field.get(this)
                // getMethod only finds public methods, looked up on the helper's runtime class.
                val classPopupHelper = Class.forName(menuPopupHelper.javaClass.name)
                val setForceIcons =
                        classPopupHelper.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                setForceIcons.invoke(menuPopupHelper, true)
                // Stops after the first field named "mPopup".
                break
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
