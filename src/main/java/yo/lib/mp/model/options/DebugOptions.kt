/*
 * Reads and writes the persisted debug-mode flag, which is off when unset.
 */
package yo.lib.mp.model.options

object DebugOptions {
    @JvmStatic
    fun isDebugMode(): Boolean = Options.prefs.getBoolean("debug_mode", false)

    @JvmStatic
    fun setDebugMode(value: Boolean) = Options.prefs.edit().putBoolean("debug_mode", value).apply()
}
