// Stand-in for the RuStore app-update SDK's install state listener, which is not served here.
package rustorelistener

import ru.rustore.sdk.appupdate.model.InstallState

fun interface RustoreInstallStateListener {
    fun onStateUpdated(state: InstallState)
}
