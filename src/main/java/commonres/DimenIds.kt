package commonres

import yo.app.R

object DimenIds {
    @JvmField
    val iconPadding = R.dimen.icon_padding
}
