/*
 * Rows report itemType so a list can tell TYPE_ITEM (0) from TYPE_HEADER (1).
 */
package br.com.quanono.fullarm.mobile.modelo

interface ListItem {
    val itemType:Int
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_HEADER = 1
    }
}
