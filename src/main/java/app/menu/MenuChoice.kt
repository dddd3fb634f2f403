/*
 * Pairs a display label, returned by toString, with a changeable action id.
 */
package app.menu

class MenuChoice(private val name: String, id: String) {
    @JvmField
    var itemId: String? = id

    override fun toString(): String {
        return name
    }
}
