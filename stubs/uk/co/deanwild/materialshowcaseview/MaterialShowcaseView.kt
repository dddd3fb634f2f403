// Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView, a library not served here:
// it draws nothing; show() marks it shown and hide() dismisses it.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.view.View

class MaterialShowcaseView(context: Context, val target: View, val text: String, private val onDismissed: () -> Unit) : View(context) {
    var isShowing = false
        private set

    fun show(activity: Activity): Boolean {
        isShowing = true
        return true
    }

    fun hide() {
        if (!isShowing) return
        isShowing = false
        onDismissed()
    }
}
