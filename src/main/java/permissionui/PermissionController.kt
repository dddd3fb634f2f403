/*
 * Ties each request code to a callback registered beforehand. request marks the code as pending
 * and asks the fragment. The fragment's result must then be forwarded to
 * onRequestPermissionsResult, which clears the pending mark and calls the callback.
 */
package permissionui

import androidx.fragment.app.Fragment
import permissions.PermissionCallback

/** Asks the fragment's host for permissions and hands each result to the callback of its code. */
class PermissionController(private var fragment: Fragment?) {
    private val callbacks = HashMap<Int, PermissionCallback>()
    private val pending = HashSet<Int>()

    fun register(code: Int, callback: PermissionCallback) {
        // Registering the same code again replaces the earlier callback.
        callbacks[code] = callback
    }

    fun isRegistered(code: Int) = callbacks.containsKey(code)

    fun isPending(code: Int) = pending.contains(code)

    fun request(code: Int, permissions: Array<String>) {
        // After dispose the fragment is null, so a request does nothing and leaves no pending
        // mark.
        val f = fragment ?: return
        pending.add(code)
        f.requestPermissions(permissions, code)
    }

    fun onRequestPermissionsResult(code: Int, permissions: Array<String>, results: IntArray) {
        pending.remove(code)
        // A result for an unregistered code is dropped, but its pending mark is still cleared.
        callbacks[code]?.onResult(results)
    }

    fun dispose() {
        callbacks.clear()
        pending.clear()
        fragment = null
    }
}
