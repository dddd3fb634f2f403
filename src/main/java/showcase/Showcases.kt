/*
 * Builds a showcase overlay on a target view with a fixed, localized prompt, and passes
 * onDismissed to the overlay.
 */
package showcase

import android.app.Activity
import android.view.View
import i18n.Strings
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

object Showcases {
    @JvmStatic
    fun create(activity: Activity, target: View, onDismissed: () -> Unit) =
        MaterialShowcaseView(activity, target, Strings.get("Create a landscape from your photo"), onDismissed)
}
