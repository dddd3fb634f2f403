package rs.lib.mp.task

import rs.lib.mp.event.EventListener

/**
 * Runs its children; children holds the ones not finished yet. A started group finishes when
 * the last child does, with the error of a child added with failOnError.
 */
open class TaskGroup : Task2() {
    val children = ArrayList<Task2>()

    fun add(task: Task2, failOnError: Boolean) {
        children.add(task)
        task.onFinishSignal.add(object : EventListener {
            override fun onEvent(value: Any?) {
                task.onFinishSignal.remove(this)
                children.remove(task)
                doChildFinish(task)
                val error = task.error
                if (failOnError && error != null && isRunning) {
                    errorFinish(error)
                } else if (isRunning && children.isEmpty()) {
                    done()
                }
            }
        })
        if (!task.isStarted) task.start()
    }

    override fun doStart() {
        if (children.isEmpty()) done()
    }

    protected open fun doChildFinish(childTask: Task2) {}
}
