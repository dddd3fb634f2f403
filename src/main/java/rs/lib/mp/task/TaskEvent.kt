/*
 * The event a task dispatches on onFinishSignal when it finishes; it names the task so listeners
 * can read its state.
 */
package rs.lib.mp.task

import rs.lib.mp.event.Event

class TaskEvent(@JvmField val task: Task2) : Event()
