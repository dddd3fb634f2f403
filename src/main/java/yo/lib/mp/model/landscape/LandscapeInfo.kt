package yo.lib.mp.model.landscape

/**
 * A landscape that can be bound to a location.
 */
class LandscapeInfo(val id: String, var name: String) {
    @JvmField
    var hasManifest = false
    var manifest: LandscapeManifest? = null

    companion object {
        /** The user's own landscapes live in files of the app. */
        @JvmStatic
        fun isLocal(id: String?) = id != null && id.startsWith("file:")

        @JvmStatic
        fun isContentUrl(id: String?) = id != null && id.startsWith("content:")
    }
}
