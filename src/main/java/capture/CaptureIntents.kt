/*
 * Builds a bare image-capture intent for a camera app, with no extras set.
 */
package capture

import android.content.Intent
import android.provider.MediaStore

object CaptureIntents {
    @JvmStatic
    fun createCameraIntent() = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
}
