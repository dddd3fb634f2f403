/*
 * Resource ids of the choice-row paddings, the icon padding and the organizer category spacing,
 * exposed as Java fields so callers read them without getters.
 */
package commonres

import yo.app.R

object DimenIds {
    @JvmField
    val paddingStart = R.dimen.choice_padding_start
    @JvmField
    val paddingEnd = R.dimen.choice_padding_end
    @JvmField
    val paddingVertical = R.dimen.choice_padding_vertical
    @JvmField
    val iconPadding = R.dimen.icon_padding
    @JvmField
    val categorySpacing = R.dimen.organizer_category_spacing
}
