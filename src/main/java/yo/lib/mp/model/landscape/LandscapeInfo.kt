package yo.lib.mp.model.landscape

/**
 * A landscape that can be bound to a location.
 */
class LandscapeInfo(val id: String, var name: String) {
    val isNative: Boolean
        get() = id in NativeLandscapeIds.IDS
}
