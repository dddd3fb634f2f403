/*
 * A single overflow menu entry: an id, an integer type, an icon name, a title and optional styling
 * fields. The type defaults to 0; separators use 1. The colours default to -1 and are changed only
 * for special entries.
 */
package app.menu

class MenuItem2(@JvmField var id: String, @JvmField var type: Int, @JvmField var iconName: String?, @JvmField var title: String?) {
    constructor(id: String, iconName: String?, title: String?) : this(id, 0, iconName, title)

    @JvmField
    var isHighlighted = false
    @JvmField
    var icon: String? = null
    @JvmField
    var subtitle: String? = null
    var backgroundColor: Long = -1
    var titleColor: Long = -1

    override fun toString(): String {
        return "item id=$id"
    }

    @JvmField
    var isOnSale = false
    var extraId: String? = null

    companion object {
        fun separator(): MenuItem2 {
            // A separator has an empty id, no icon and the literal title "separator".
            val item = MenuItem2("", null, "separator")
            item.type = 1

            return item
        }
    }
}
