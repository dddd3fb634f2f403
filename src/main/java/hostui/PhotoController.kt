package hostui

import android.content.Intent
import androidx.fragment.app.Fragment
import app.menu.ActivityResultController
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/** A photo the user picks; uri is set once picked. */
class PhotoRequest {
    var uri: String? = null
}

/** Lets the user pick a photo through the result controller and reports OK or CANCELLED. */
class PhotoController(private val fragment: Fragment, private val results: ActivityResultController) {
    enum class Result { OK, CANCELLED }

    @JvmField
    val onResult = Signal()

    fun start(request: PhotoRequest) {
        results.addListener(REQUEST_CODE, EventListener {
            val result = it as ActivityResultController.ActivityResult
            request.uri = result.data?.data?.toString()
            onResult.dispatch(if (result.success && request.uri != null) Result.OK else Result.CANCELLED)
        })
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        results.startForResult(REQUEST_CODE, fragment, intent)
    }

    companion object {
        const val REQUEST_CODE = 15
    }
}
