/*
 * An exception that carries a string id. The second constructor only takes the cause and message
 * in the other order.
 */
package rs.lib.mp

open class RsError(val id: String, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    constructor(id: String, cause: Throwable?, message: String?) : this(id, message, cause)
}
