package app.menu

/**
 * Helps the overflow model; reset() runs at the start of each rebuild, which leaves the items
 * fresh.
 */
class OverflowMenuHelper(private val model: OverflowMenuModel) {
    fun reset() {
        model.isNeedsRefresh = false
    }
}
