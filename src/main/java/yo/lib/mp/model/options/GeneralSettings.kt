package yo.lib.mp.model.options

object GeneralSettings {
    @JvmStatic
    fun getActivitySessionCount(): Long = Options.prefs.getLong("activity_session_count", 0)

    /** Called on each start of the main screen. */
    @JvmStatic
    fun incrementActivitySessionCount() =
        Options.prefs.edit().putLong("activity_session_count", getActivitySessionCount() + 1).apply()
}
