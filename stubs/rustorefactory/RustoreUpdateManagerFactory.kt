// Stand-in for the RuStore app-update SDK's manager factory, which is not served here.
package rustorefactory

import android.content.Context
import rustoremanager.RustoreUpdateManager

object RustoreUpdateManagerFactory {
    fun create(context: Context) = RustoreUpdateManager(context)
}
