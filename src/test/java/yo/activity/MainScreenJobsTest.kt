/*
 * Checks jobs MainActivity runs on launch and from its overflow menu. These include the update
 * prompt for a newer version code, the referrer analytics event, the session count and settings
 * events, history built by location intents, the organizer opened for the selected location, and
 * the debug list. AnalyticsService.events is global, so it is cleared before each test. Billing
 * state is restored in a finally block after the debug test.
 */
package yo.activity

import analytics.AnalyticsService
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.menu.MenuItem2
import dj.MainActivityIntents
import ru.rustore.sdk.billingclient.BillingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.lib.mp.model.BillingModel.Companion.UNLIMITED_PRODUCT_ID
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearEvents() = AnalyticsService.events.clear()

    /**
     * Returns the controller so tests can call newIntent, pause or get on it.
     */
    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Finds the row by its MenuItem2 id instead of by position, so a change in menu order does not
     * break tests. first() throws NoSuchElementException when the id is absent.
     */
    private fun clickListItem(dialog: AlertDialog, id: String) {
        val adapter = dialog.listView.adapter
        val index = (0 until adapter.count).first { (adapter.getItem(it) as MenuItem2).id == id }
        dialog.listView.performItemClick(null, index, index.toLong())
    }

    @Test
    fun notificationForNewerVersionPromptsUpdate() {
        // Version code 999 is taken as newer than the app, so the title extra becomes the dialog
        // title and the positive button reads "Update".
        launch(Intent().putExtra("versionCode", "999").putExtra("title", "New version"))
        val dialog = latestDialog()
        assertEquals("New version", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun launchFromWebLinkTracksReferrer() {
        // An https referrer is recorded with source "web".
        launch(Intent().putExtra(Intent.EXTRA_REFERRER, Uri.parse("https://example.com/page")))
        assertTrue(AnalyticsService.events.contains("external_link_visit" to mapOf("source" to "web")))
    }

    @Test
    fun mainScreenStartCountsSessionAndTracksSettings() {
        // pause() runs after the activity is resumed; by then the session count is 1 and both
        // settings events are recorded.
        launch().pause()
        assertEquals(1L, GeneralSettings.getActivitySessionCount())
        assertTrue(AnalyticsService.events.contains("current_provider" to mapOf("providerId" to "metar")))
        assertTrue(AnalyticsService.events.contains("alarm_clock_enabled" to mapOf("enabled" to "false")))
    }

    @Test
    fun locationIntentsBuildHistoryThatBackWalksThenLeaves() {
        // The first location comes with a date and a time; the second comes with neither.
        val controller = launch(MainActivityIntents.getLocationIntent(context, "2988507", "2024-05-01", "12:00"))
        val activity = controller.get()
        controller.newIntent(MainActivityIntents.getLocationIntent(context, "1850147", null, null))
        val name = { activity.findViewById<TextView>(R.id.location_name).text.toString() }
        assertEquals("Tokyo", name())
        // Back walks history in reverse: Tokyo, then Paris, then London, the home location under
        // the first launch. A third press finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Paris", name())
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("London", name())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun overflowLandscapeOpensOrganizerForSelectedLocation() {
        val activity = launch(MainActivityIntents.getLocationIntent(context, "5128581", null, null)).get()
        // The menu button opens a list dialog whose "landscape" item starts the organizer for the
        // location that was launched.
        activity.findViewById<TextView>(R.id.menu_button).performClick()
        clickListItem(latestDialog(), "landscape")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LandscapeOrganizerActivity::class.java.name, started.component!!.className)
        assertEquals("5128581", started.getStringExtra(LandscapeOrganizerActivity.EXTRA_LOCATION_ID))
    }

    @Test
    fun overflowDebugListsChoicesAndAPickClosesItAndRunsIt() {
        // A CONFIRMED unlimited purchase, refreshed and idled, makes the licence unlimited before
        // the debug menu is built.
        BillingStore.purchases += Purchase("p1", UNLIMITED_PRODUCT_ID, "o1", PurchaseState.CONFIRMED)
        YoModel.billingModel.requestPurchases()
        shadowOf(Looper.getMainLooper()).idle()
        try {
            DebugOptions.setDebugMode(true)
            val activity = launch().get()
            activity.findViewById<TextView>(R.id.menu_button).performClick()
            clickListItem(latestDialog(), "debug")
            val debug = latestDialog()
            // The first two labels are fixed and the list has eight entries in all.
            assertEquals(listOf("Discard unlimited", "Test 2"), (0..1).map { debug.listView.adapter.getItem(it).toString() })
            assertEquals(8, debug.listView.adapter.count)
            // Picking the first entry closes the dialog and drops the unlimited licence.
            debug.listView.performItemClick(null, 0, 0L)
            assertFalse(debug.isShowing)
            assertFalse(YoModel.licenseManager.isUnlimited)
        } finally {
            BillingStore.purchases.clear()
            YoModel.billingModel.requestPurchases()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
