/*
 * Opens a URI with whatever activity handles ACTION_VIEW; when no app can, it shows a short
 * "Error" toast instead of letting the exception escape.
 */
package links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import i18n.Strings

object LinkOpener {
    @JvmStatic
    fun open(activity: Activity, uri: Uri) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, Strings.get("Error"), Toast.LENGTH_SHORT).show()
        }
    }
}
