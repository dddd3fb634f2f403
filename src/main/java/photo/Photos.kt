/*
 * Creates content URIs for photo files in the app's private files directory, shared through the
 * FileProvider registered under AUTHORITY. It also builds the camera intent that writes into such
 * a URI. Read and write grants are added because the target file is private to the app.
 */
package photo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import logging.Logger
import java.io.File

object PhotoFiles {
    const val AUTHORITY = "yo.app.fileprovider"

    /** A file for the camera to write, shared through the app's FileProvider; null on failure. */
    @JvmStatic
    fun createPhotoUri(context: Context): Uri? = try {
        // Creates the photos directory if it is missing; an existing directory is left as it is.
        val dir = File(context.filesDir, "photos").apply { mkdirs() }
        // The name comes from the current time in milliseconds, so two calls within the same
        // millisecond get the same file. A failure here is logged and yields null.
        FileProvider.getUriForFile(context, AUTHORITY, File(dir, "photo_${System.currentTimeMillis()}.jpg"))
    } catch (e: Exception) {
        Logger.error(e)
        null
    }

    @JvmStatic
    fun uriForFile(context: Context, file: File): Uri = FileProvider.getUriForFile(context, AUTHORITY, file)
}

object PhotoIntents {
    @JvmStatic
    fun createTakePhotoIntent(context: Context, uri: Uri) = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, uri)
        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
