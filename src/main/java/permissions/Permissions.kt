/*
 * Names the permission groups the app asks for, and the callback that receives the raw grant
 * results of a request.
 */
package permissions

enum class Permission { STORAGE }

fun interface PermissionCallback {
    fun onResult(results: IntArray)
}
