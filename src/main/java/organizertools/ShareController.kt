/*
 * Builds a plain-text intent holding a landscape's title and a link under YoModel.rootDomain,
 * wraps it in a system chooser and hands it to onIntent for the owner to launch. The owner sets
 * the callbacks, and dispose clears them so no later call reaches the owner.
 */
package organizertools

import android.app.Activity
import android.content.Intent
import i18n.Strings
import organizer.LandscapeViewItem
import yo.lib.mp.model.YoModel

/** Shares a built-in landscape as a link to its page. */
class ShareController(private val activity: Activity) {
    @JvmField
    var onProgress: ((Boolean) -> Unit)? = null
    @JvmField
    var onError: ((String?) -> Unit)? = null
    @JvmField
    var onIntent: ((Intent) -> Unit)? = null

    fun share(item: LandscapeViewItem) {
        onProgress?.invoke(true)
        val text = item.title + " https://" + YoModel.rootDomain + "/landscape/" + item.landscapeId
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // Progress turns on and off in the same call, because the text is built synchronously.
        onProgress?.invoke(false)
        onIntent?.invoke(Intent.createChooser(send, Strings.get("Share")))
    }

    fun dispose() {
        onProgress = null
        onError = null
        onIntent = null
    }
}
