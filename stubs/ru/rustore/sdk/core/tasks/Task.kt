// Stand-in for the RuStore SDKs' task type, which is not served here: it holds a result or an
// error when made, and each listener added gets it.
package ru.rustore.sdk.core.tasks

class Task<T> private constructor(private val result: T?, private val error: Throwable?) {
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (error == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> {
        error?.let(listener)
        return this
    }

    companion object {
        fun <T> success(result: T) = Task(result, null)

        fun <T> failure(error: Throwable) = Task<T>(null, error)
    }
}
