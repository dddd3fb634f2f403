package nj

import dj.MainFragment
import rs.lib.mp.event.Signal

/**
 * The main screen as its controllers see it.
 */
class HostController(private val fragment: MainFragment) {
    /** Dispatched when the host starts over; its history no longer applies. */
    @JvmField
    val onReset = Signal()

    /** Redraws the main screen for the selected location; the screen has no transition to run. */
    fun refreshLocation(isAnimated: Boolean) {
        fragment.refreshLocation()
    }
}
