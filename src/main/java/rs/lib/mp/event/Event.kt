package rs.lib.mp.event

/**
 * Base of the values that signals hand to their listeners.
 */
open class Event
