package yo.host.ui.landscape

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity

/**
 * Hosts the landscape organizer.
 */
class LandscapeOrganizerActivity : AppCompatActivity(), HostActivity {
    override fun isReady(): Boolean = true

    companion object {
        const val EXTRA_LOCATION_ID = "locationId"
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
        const val EXTRA_OPEN_PHOTO = "openPhoto"

        @JvmStatic
        fun createIntent(context: Context, locationId: String, landscapeId: String? = null, openPhoto: Boolean = false): Intent =
            Intent(context, LandscapeOrganizerActivity::class.java)
                .putExtra(EXTRA_LOCATION_ID, locationId)
                .putExtra(EXTRA_LANDSCAPE_ID, landscapeId)
                .putExtra(EXTRA_OPEN_PHOTO, openPhoto)
    }
}
