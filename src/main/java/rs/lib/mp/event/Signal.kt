package rs.lib.mp.event

/**
 * Listeners in the order added; dispatch hands each the value. A listener may remove itself or
 * others while being called.
 */
open class Signal {
    private val listeners = ArrayList<EventListener>()

    fun add(listener: EventListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun addListener(listener: EventListener) = add(listener)

    fun subscribe(listener: EventListener) = add(listener)

    fun remove(listener: EventListener) {
        listeners.remove(listener)
    }

    fun removeListener(listener: EventListener) = remove(listener)

    fun removeAll() {
        listeners.clear()
    }

    fun removeAllListeners() = removeAll()

    fun dispatch(value: Any?) {
        for (listener in ArrayList(listeners)) {
            listener.onEvent(value)
        }
    }
}
