package mb

/**
 * Provides a value on demand.
 */
fun interface a_2<T> {
    fun get(): T
}
