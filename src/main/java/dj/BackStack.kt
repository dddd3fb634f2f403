package dj

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The main screen's history; goBack() drops the top entry and announces the one below it (null
 * when none is left) on onPop.
 */
class BackStack {
    @JvmField
    val onPop = Signal()
    private val entries = ArrayList<Entry>()

    open class Entry

    class LocationEntry(@JvmField val locationId: String?) : Entry() {
        override fun equals(other: Any?): Boolean = other is LocationEntry && other.locationId == locationId

        override fun hashCode(): Int = locationId.hashCode()
    }

    class PopEvent(@JvmField val entry: Entry?) : Event()

    fun push(entry: Entry) {
        entries.add(entry)
    }

    fun peek(): Entry? = entries.lastOrNull()

    fun removeTop() {
        if (entries.isNotEmpty()) entries.removeAt(entries.size - 1)
    }

    fun isEmpty(): Boolean = entries.isEmpty()

    fun clear() {
        entries.clear()
    }

    /** False when there is nothing to go back to. */
    fun goBack(): Boolean {
        if (entries.isEmpty()) return false
        removeTop()
        onPop.dispatch(PopEvent(peek()))
        return true
    }
}
