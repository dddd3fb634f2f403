package stationmodel

/** A value whose observers are called on each assignment (main thread). */
class ObservableValue<T> {
    private val observers = ArrayList<(T?) -> Unit>()

    var value: T? = null
        set(v) {
            field = v
            ArrayList(observers).forEach { it(v) }
        }

    fun observe(observer: (T?) -> Unit) {
        observers.add(observer)
    }

    fun removeObserver(observer: (T?) -> Unit) {
        observers.remove(observer)
    }
}
