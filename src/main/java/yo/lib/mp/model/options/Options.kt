package yo.lib.mp.model.options

import android.content.Context
import android.content.SharedPreferences
import core.AppServices

/**
 * The app's preferences, where every option is persisted.
 */
internal object Options {
    val prefs: SharedPreferences
        get() = AppServices.getContext().getSharedPreferences("options", Context.MODE_PRIVATE)
}
