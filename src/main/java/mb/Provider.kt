package mb

/**
 * Provides a value on demand.
 */
fun interface Provider<T> {
    fun get(): T
}
