package yo.lib.mp.model.landscape

/**
 * The landscapes built into the app, in the order shown.
 */
object NativeLandscapeIds {
    const val DEFAULT = "native.village"

    @JvmField
    val IDS = arrayOf(DEFAULT, "native.seaside", "native.mountains", "native.city")
}
