package fk

/**
 * The alarm clocks the app knows of, by id; none are registered in this app.
 */
object AlarmClocks {
    interface Handler {
        fun isEnabled(): Boolean
    }

    class Registry {
        private val handlers = LinkedHashMap<String, Handler>()

        fun getAll(): Map<String, Handler> = handlers
    }

    @JvmField
    val registry = Registry()
}
