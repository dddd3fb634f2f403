package commonres

import yo.app.R

object DimenIds {
    @JvmField val categorySpacing = R.dimen.organizer_category_spacing
}
