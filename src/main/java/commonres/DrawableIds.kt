package commonres

import yo.app.R

object DrawableIds {
    @JvmField val landscapePlaceholder = R.drawable.landscape_placeholder
}
