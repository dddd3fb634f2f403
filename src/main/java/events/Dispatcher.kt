/*
 * Gives the library's Signal event type the second name Dispatcher.
 */
package events

typealias Dispatcher = rs.lib.mp.event.Signal
