/*
 * List entry whose itemType is always ListItem.TYPE_HEADER.
 */
package br.com.quanono.fullarm.mobile.modelo

class HeaderModel(var name:String):ListItem{
    override val itemType: Int
        get() = ListItem.TYPE_HEADER
}
