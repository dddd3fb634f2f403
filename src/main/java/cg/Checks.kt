/*
 * Static checks for Java callers: equal() compares null-safely with equals(), and failed checks
 * throw IllegalStateException or NullPointerException with the message.
 */
package cg

object Checks {
    @JvmStatic
    fun equal(a: Any?, b: Any?): Boolean = a == b

    @JvmStatic
    fun check(condition: Boolean, message: String) {
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }
}
