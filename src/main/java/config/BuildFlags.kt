package config

/**
 * How this build was made; a release build has every flag off.
 */
object BuildFlags {
    @JvmField
    var isDebug = false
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
    var store = STORE_RUSTORE
    const val STORE_RUSTORE = "rustore"
    const val STORE_GOOGLE = "google"
}
