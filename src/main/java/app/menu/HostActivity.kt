package app.menu

/**
 * An activity that tells its fragments whether it is ready to show them.
 */
interface HostActivity {
    fun isReady(): Boolean
}
