/*
 * Static layout id of the choice list item, for Java callers.
 */
package uiresources

import yo.app.R

object ItemLayoutIds {
    @JvmField val choiceItem = R.layout.choice_item
}
