/*
 * A single-method listener that a Signal calls with the dispatched value, which may be null.
 */
package rs.lib.mp.event

fun interface EventListener {
    fun onEvent(value: Any?)
}
