/*
 * Builds, in a block posted to the task's thread controller, a chooser intent that sends a
 * landscape photo. A content URL id is used as the URI directly; otherwise the stored photo file
 * is turned into a URI through PhotoFiles. The task ends with done() once intent is set, or with
 * an error when no photo exists.
 */
package commonui

import android.content.Intent
import android.net.Uri
import core.AppServices
import i18n.Strings
import photo.PhotoFiles
import rs.lib.mp.RsError
import rs.lib.mp.task.Task2
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

/** Makes the intent that sends a landscape's photo; intent stays null on failure. */
class ShareTask(private val info: LandscapeInfo) : Task2() {
    var intent: Intent? = null
        private set

    override fun doStart() {
        threadController.post {
            val uri = if (LandscapeInfo.isContentUrl(info.id)) Uri.parse(info.id)
            else YoModel.landscapeDiskRepository.photoFile(info.id)?.let { PhotoFiles.uriForFile(AppServices.getContext(), it) }
            // A missing photo file ends the task with an error and leaves intent null.
            if (uri == null) return@post errorFinish(RsError("share", "No photo for " + info.id))
            // The read-URI grant lets the receiving app open the content URI it is handed.
            val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, info.name).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent = Intent.createChooser(send, Strings.get("Share"))
            done()
        }
    }
}

/**
 * create() is a plain factory for a new ShareTask.
 */
class ShareTasks {
    companion object {
        fun create(info: LandscapeInfo) = ShareTask(info)
    }
}
