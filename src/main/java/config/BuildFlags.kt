package config

import yo.app.BuildConfig

/**
 * How this build was made: a debug build and the store come from the build's variant
 * (BuildConfig); a release build has every flag off.
 */
object BuildFlags {
    @JvmField
    var isDebug = BuildConfig.DEBUG
    @JvmField
    var isDevBuild = false
    @JvmField
    var isServerSwitchEnabled = false
    @JvmField
    var isStoreShots = false
    @JvmField
    var isVideoCapture = false
    @JvmField
    var isCaptureToolsEnabled = false
    @JvmField
    var showDebugInfo = false
    @JvmField
    var throwOnErrors = false
    /** The store the build is made for: STORE_RUSTORE or STORE_GOOGLE (Play). */
    @JvmField
    var store = BuildConfig.FLAVOR
    const val STORE_RUSTORE = "rustore"
    const val STORE_GOOGLE = "google"
}
