/*
 * Exposes the choice dialog layout id as a Java field.
 */
package dialogresources

import yo.app.R

object DialogLayoutIds {
    @JvmField val choiceDialog = R.layout.choice_dialog
}
