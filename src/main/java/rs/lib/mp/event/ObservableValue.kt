package rs.lib.mp.event

/**
 * A value whose changes go to the signal's listeners and to the observers.
 */
class ObservableValue<T>(initial: T) : Signal() {
    private val observers = ArrayList<(T) -> Unit>()

    var value: T = initial
        set(v) {
            field = v
            dispatch(v)
            ArrayList(observers).forEach { it(v) }
        }

    fun observe(observer: (T) -> Unit) {
        observers.add(observer)
    }

    fun removeObserver(observer: (T) -> Unit) {
        observers.remove(observer)
    }
}
