/*
 * Checks that a ThrottledTaskGroup with a limit of 2 starts at most two added tasks at once and
 * queues the rest in the order added. Each time a running task is done, the next queued one
 * starts. children holds only the tasks that have started and not finished.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThrottledTaskGroupTest {
    /**
     * Records its name in the shared list when the group starts it, so the list shows start order.
     */
    private class Job(val name: String, val started: MutableList<String>) : Task2() {
        override fun doStart() {
            started.add(name)
        }
    }

    @Test
    fun runsAtMostNAtOnceAndTheRestInArrivalOrder() {
        val started = ArrayList<String>()
        val group = ThrottledTaskGroup(2)
        val jobs = listOf("a", "b", "c", "d").map { Job(it, started) }
        jobs.forEach { group.addOrQueue(it) }
        assertEquals(listOf("a", "b"), started)
        // Finishing b frees a slot, so c starts; a and c are the two children.
        jobs[1].done()
        assertEquals(listOf("a", "b", "c"), started)
        assertEquals(2, group.children.size)
        jobs[0].done()
        jobs[2].done()
        assertEquals(listOf("a", "b", "c", "d"), started)
        // After a and c finish, d starts and is the only child left.
        assertEquals(1, group.children.size)
    }
}
