package dialogresources

import yo.app.R

object ViewIds {
    @JvmField val okButton = R.id.ok_button
}
