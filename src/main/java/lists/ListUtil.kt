/*
 * Finds an index with a stateful predicate: test stores each value in item, then calls matches,
 * which reads it from there.
 */
package lists

object ListUtil {
    abstract class Predicate {
        @JvmField
        protected var item: Any? = null

        protected abstract fun matches(): Boolean

        fun test(value: Any?): Boolean {
            item = value
            return matches()
        }
    }

    /** -1 when the list is null or nothing matches. */
    @JvmStatic
    fun indexOf(list: List<*>?, predicate: Predicate): Int = list?.indexOfFirst { predicate.test(it) } ?: -1
}
