// Stand-in for the remote-config service, which cannot be reached here: it answers from the
// defaults shipped with the app (res/raw/remote_config_defaults.json).
package remoteconfig

import core.AppServices
import org.json.JSONObject
import yo.app.R

object RemoteConfig {
    private val defaults: JSONObject by lazy {
        JSONObject(AppServices.readRawText(R.raw.remote_config_defaults))
    }

    fun getString(key: String): String? = if (defaults.has(key)) defaults.getString(key) else null

    fun getBoolean(key: String): Boolean = defaults.optBoolean(key, false)
}
