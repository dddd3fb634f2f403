/*
 * A singleton handle whose get() returns the AppServices object itself.
 */
package appcontext

import core.AppServices

object AppContextHolder {
    val instance: AppContextHolder
        get() = this

    fun get(): AppServices = AppServices
}
