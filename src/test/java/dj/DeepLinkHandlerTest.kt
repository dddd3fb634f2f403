/*
 * Drives MainActivity's handling of launch extras. The checks cover the landscape extra together
 * with a version code, notification action ids that raise offer dialogs, the sale offer being
 * withheld from an unlimited licence, and the url action, which needs some app able to view the
 * link. The launch helper builds the activity from string extras, and acceptOffer presses the
 * latest dialog's positive button and returns whatever was started. Billing state is global, so
 * the sale test restores it in a finally block.
 */
package dj

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.rustore.sdk.billingclient.BillingStore
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.lib.mp.model.BillingModel.Companion.UNLIMITED_PRODUCT_ID
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class DeepLinkHandlerTest {
    /**
     * Each pair becomes a String extra. setup() runs the activity to resumed, so the extras are
     * handled before this returns.
     */
    private fun launch(vararg extras: Pair<String, String>): MainActivity {
        val intent = Intent()
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Assumes the offer is the most recent dialog. Idling the main looper lets work posted by the
     * click start its activity, and the result is null when nothing was started.
     */
    private fun acceptOffer(activity: MainActivity): Intent? {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun landscapeExtraOpensOrganizerUnlessAnUpdateIsNeeded() {
        // "1" and the non-numeric "abc" both open the organizer with the landscape id, so neither
        // counts as needing an update. "2" is taken as needing one, so nothing is started.
        for (version in listOf("1", "abc")) {
            val started = shadowOf(launch("versionCode" to version, "landscape" to "native.city")).nextStartedActivity
            assertEquals("native.city", started.getStringExtra(LandscapeOrganizerActivity.EXTRA_LANDSCAPE_ID))
        }
        assertNull(shadowOf(launch("versionCode" to "2", "landscape" to "native.city")).nextStartedActivity)
    }

    @Test
    fun offersShowThemselvesAndAcceptingDoesWhatTheyName() {
        val photo = acceptOffer(launch(NotificationExtras.ACTION_ID to "photoLandscape"))!!
        // The photo offer opens the organizer with the open-photo flag set.
        assertEquals(true, photo.getBooleanExtra(LandscapeOrganizerActivity.EXTRA_OPEN_PHOTO, false))
        val egg = acceptOffer(launch(NotificationExtras.ACTION_ID to "easterEggHunt"))!!
        assertEquals(LandscapeOrganizerActivity::class.java.name, egg.component!!.className)
        // Passing true as the default means a missing extra would fail this check, so the easter
        // egg offer must set the flag to false explicitly.
        assertFalse(egg.getBooleanExtra(LandscapeOrganizerActivity.EXTRA_OPEN_PHOTO, true))
        launch(NotificationExtras.ACTION_ID to "sale")
        // The sale offer is only shown, not accepted; its title is read from the dialog's
        // alertTitle view.
        val sale = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle)
        assertEquals("Sale! 30% off", sale.text.toString())
    }

    @Test
    fun saleIsNotOfferedToAnUnlimitedLicence() {
        // A paid unlimited purchase plus a purchase refresh and an idle make the licence unlimited
        // before launch. The finally block empties the store and refreshes again so later tests
        // start on a free licence.
        BillingStore.purchases += Purchase("p", UNLIMITED_PRODUCT_ID, "o", PurchaseState.PAID)
        try {
            YoModel.billingModel.requestPurchases()
            shadowOf(Looper.getMainLooper()).idle()
            // The latest dialog before launch. assertSame then proves the sale launch showed no
            // new dialog.
            val before = ShadowDialog.getLatestDialog()
            launch(NotificationExtras.ACTION_ID to "sale")
            assertSame(before, ShadowDialog.getLatestDialog())
        } finally {
            BillingStore.purchases.clear()
            YoModel.billingModel.requestPurchases()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun urlOpensViewerOrToastsErrorWithoutOne() {
        // With checkActivities(true), startActivity fails when nothing resolves the intent. That
        // failure is what the first launch turns into the "Error" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val url = "https://example.com/news"
        launch(NotificationExtras.ACTION_ID to "url", "url" to url)
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val viewer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } }
        // Registers a resolver for ACTION_VIEW on this exact url, so the second launch finds a
        // viewer and starts it with the url as data.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(view, viewer)
        val started = shadowOf(launch(NotificationExtras.ACTION_ID to "url", "url" to url)).nextStartedActivity
        assertEquals(Uri.parse(url), started.data)
    }
}
