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
}
