/*
 * Plain value classes a screen receives: toasts, dialogs, actions to start, activity results,
 * loading states and permission requests. Most fields are fixed at construction, while message,
 * options, data, extras, text and cancelable are set on the instance afterwards.
 */
package uistate

import data.DataMap
import permissions.Permission
import permissions.PermissionCallback
import results.ResultCodes

class ToastMessage(@JvmField val text: String, @JvmField val isLong: Boolean)

class DialogOption(@JvmField val id: Int, @JvmField val label: String)

open class DialogState(@JvmField val visible: Boolean) {
    @JvmField
    var message: String? = null
    @JvmField
    var options: Array<DialogOption>? = null
}

/** What the screen is asked to start: requestCode picks the activity, url and params go with it. */
class LandscapeAction(@JvmField val requestCode: Int, @JvmField val url: String? = null, @JvmField val params: DataMap? = null)

class ActivityResult(@JvmField val requestCode: Int, @JvmField val resultCode: ResultCodes) {
    @JvmField
    var data: String? = null
    var extras: DataMap? = null
}

class LoadingState(@JvmField val visible: Boolean) {
    @JvmField
    var text: CharSequence? = null
    @JvmField
    var cancelable = false

    companion object {
        /**
         * fromBoolean leaves text null and cancelable false.
         */
        @JvmStatic
        fun fromBoolean(visible: Boolean) = LoadingState(visible)
    }
}

enum class LoadingItemState { DEFAULT, PROGRESS, ERROR }

/**
 * DEFAULT counts as neither loading nor error, so both checks give false.
 */
class ItemLoadingState(private val state: LoadingItemState) {
    fun isLoading() = state == LoadingItemState.PROGRESS
    fun isError() = state == LoadingItemState.ERROR
}

class PermissionRequest(
    @JvmField val requestCode: Int,
    @JvmField val permissions: Array<Permission>,
    @JvmField val message: String,
    @JvmField val callback: PermissionCallback,
)
