package rs.lib.mp.ui

/**
 * A model that releases what it holds once, on dispose().
 */
abstract class DisposableModel {
    private var isDisposed = false

    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        onDispose()
    }

    protected abstract fun onDispose()
}
