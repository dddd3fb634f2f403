package rs.lib.mp.ui

/**
 * One row of a single-choice list; a null subtitle is not shown.
 */
class ChoiceItem(private val itemId: String, private val itemTitle: CharSequence, private val itemSubtitle: CharSequence? = null) {
    private var selected = false

    fun id(): String = itemId

    fun title(): CharSequence = itemTitle

    fun subtitle(): CharSequence? = itemSubtitle

    fun isSelected(): Boolean = selected

    fun setIsSelected(value: Boolean) {
        selected = value
    }
}
