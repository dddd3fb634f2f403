// Stand-in for the banner ad service, which cannot be reached here: the ad is a plain labelled view.
package ads

import android.content.Context
import android.view.View
import android.widget.TextView

class BannerAdController(val isPersonalized: Boolean) {
    var placement: String? = null
    var testMode = false

    fun createAdView(context: Context): View = TextView(context).apply { text = "Ad" }

    fun pause() {}

    fun dispose() {}
}
