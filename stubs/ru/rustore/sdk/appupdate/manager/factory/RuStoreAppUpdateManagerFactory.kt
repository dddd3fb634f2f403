// Stand-in for the RuStore app-update SDK's manager factory, which is not served here.
package ru.rustore.sdk.appupdate.manager.factory

import android.content.Context
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager

object RuStoreAppUpdateManagerFactory {
    fun create(context: Context) = RuStoreAppUpdateManager(context)
}
