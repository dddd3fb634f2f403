/*
 * Flags and a timestamp about rating and landscape selection, each read from and written straight
 * to the shared options preferences.
 */
package yo.lib.mp.model.options

object GeneralOptions {
    /**
     * 30 days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds Int range, hence the
     * 30L.
     */
    private const val RATE_CLICK_EXPIRATION_MS = 30L * 24 * 60 * 60 * 1000

    @JvmStatic
    var isRateRequired: Boolean
        get() = Options.prefs.getBoolean("rate_required", false)
        set(value) = Options.prefs.edit().putBoolean("rate_required", value).apply()

    /** Time of the last rate click, 0 when never clicked. */
    @JvmStatic
    var rateClickTime: Long
        get() = Options.prefs.getLong("rate_click_time", 0)
        set(value) = Options.prefs.edit().putLong("rate_click_time", value).apply()

    /**
     * Against the default rateClickTime of 0 this is true for any current clock.
     */
    @JvmStatic
    val isRateClickedExpired: Boolean
        get() = System.currentTimeMillis() - rateClickTime > RATE_CLICK_EXPIRATION_MS

    @JvmStatic
    var wasAnyLandscapeSelected: Boolean
        get() = Options.prefs.getBoolean("was_any_landscape_selected", false)
        set(value) = Options.prefs.edit().putBoolean("was_any_landscape_selected", value).apply()
}
