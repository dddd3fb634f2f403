/*
 * Activity shell for LandscapeOrganizerFragment, with a builder for the intent extras it is
 * started with. Back presses go to the fragment first and reach the activity only when the
 * fragment does not handle them.
 */
package yo.host.ui.landscape

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity
import app.menu.showHostedFragment

/**
 * Hosts the landscape organizer; the intent's extras are the fragment's arguments.
 */
class LandscapeOrganizerActivity : AppCompatActivity(), HostActivity {
    override fun isReady(): Boolean = true

    /**
     * Null before the fragment is attached, or when another fragment holds the content view.
     */
    private val fragment: LandscapeOrganizerFragment?
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as? LandscapeOrganizerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHostedFragment(savedInstanceState) { LandscapeOrganizerFragment() }
    }

    override fun onBackPressed() {
        // A null fragment counts as not handled, so the default back behaviour runs.
        if (fragment?.doBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {
        const val EXTRA_LOCATION_ID = "locationId"
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
        const val EXTRA_OPEN_PHOTO = "openPhoto"

        /**
         * A null landscapeId is stored as a null String extra; openPhoto defaults to false.
         */
        @JvmStatic
        fun createIntent(context: Context, locationId: String, landscapeId: String? = null, openPhoto: Boolean = false): Intent =
            Intent(context, LandscapeOrganizerActivity::class.java)
                .putExtra(EXTRA_LOCATION_ID, locationId)
                .putExtra(EXTRA_LANDSCAPE_ID, landscapeId)
                .putExtra(EXTRA_OPEN_PHOTO, openPhoto)
    }
}
