/*
 * Wraps a Kotlin lambda as an EventListener; each call returns a new listener object.
 */
package rs.lib.mp.event

object EventListeners {
    fun create(block: (Any?) -> Unit): EventListener = EventListener { block(it) }
}
