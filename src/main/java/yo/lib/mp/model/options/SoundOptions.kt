/*
 * Persists the sound volume, which defaults to 0.5 when unset.
 */
package yo.lib.mp.model.options

object SoundOptions {
    /** 0 is silent, 1 full. */
    var volume: Float
        get() = Options.prefs.getFloat("sound_volume", 0.5f)
        set(value) = Options.prefs.edit().putFloat("sound_volume", value).apply()
}
