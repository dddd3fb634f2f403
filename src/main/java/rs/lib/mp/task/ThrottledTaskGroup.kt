package rs.lib.mp.task

class ThrottledTaskGroup(private val maxParallel: Int) : TaskGroup() {
    private val pendingTasks = ArrayList<Task2>()

    // A finished child frees a slot, so the oldest queued task starts next
    override fun doChildFinish(childTask: Task2) {
        if (pendingTasks.isEmpty()) return
        val task = pendingTasks.removeAt(0)
        add(task, false)
    }

    fun addOrQueue(task: Task2) {
        threadController.checkThread()
        // Below maxParallel the task starts at once; otherwise it waits in arrival order. A limit
        // of zero or less queues every task.
        if (children.size < maxParallel) {
            add(task, false)
            return
        }
        pendingTasks.add(task)
    }
}
