/*
 * Robolectric tests of the analytics tracker reached through MainActivity. They check how referrer
 * names become external_link_visit sources, and which landscape events and user property
 * trackSettings sends once the session count reaches its threshold.
 */
package dj

import analytics.AnalyticsService
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.activity.MainActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
    private val events get() = AnalyticsService.events

    /**
     * Each call sets up a new MainActivity and takes its tracker.
     */
    private fun tracker() =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().mainFragment.mainController.analyticsTracker

    @Test
    fun referrerKinds() {
        val tracker = tracker()
        // Clears events, tracks one referrer and returns the parameter maps of its
        // external_link_visit events.
        fun visits(referrer: String): List<Map<String, String>?> {
            events.clear()
            tracker.trackReferrer(Intent().putExtra(Intent.EXTRA_REFERRER_NAME, referrer))
            return events.filter { it.first == "external_link_visit" }.map { it.second }
        }
        // An http referrer counts as web, and the Google search app package maps to "Google app".
        assertEquals(listOf(mapOf("source" to "web")), visits("http://example.com/a"))
        assertEquals(listOf(mapOf("source" to "Google app")),
            visits("android-app://com.google.android.googlequicksearchbox/https/www.google.com"))
        // A crawler package and an android-app URI with no host send nothing.
        assertEquals(emptyList<Any>(), visits("android-app://com.google.appcrawler"))
        assertEquals(emptyList<Any>(), visits("android-app:///malformed"))
    }

    @Test
    fun landscapeCategoryIsSentFromTheThirtyFirstSession() {
        val tracker = tracker()
        // After 29 increments nothing is sent yet; the next increment crosses the threshold.
        repeat(29) { GeneralSettings.incrementActivitySessionCount() }
        events.clear()
        tracker.trackSettings()
        assertFalse(events.any { it.first == "landscapes_30_launches" })
        GeneralSettings.incrementActivitySessionCount()
        tracker.trackSettings()
        // With no landscape bound, the default native.village is reported.
        assertTrue(events.contains("landscapes_30_launches" to mapOf("id" to "native.village")))
        // Binding this landscape to home changes the reported id to picture_northwind and adds a
        // northwind-specific event.
        YoModel.landscapeManager.setLandscapeIdForLocationId("#home", "landscape.example.app.hills")
        events.clear()
        tracker.trackSettings()
        assertTrue(events.contains("landscapes_30_launches" to mapOf("id" to "picture_northwind")))
        assertTrue(events.any { it.first == "northwind_landscapes_30_launches" })
        // trackSettings also reports that a landscape was selected and sets the landscape user
        // property.
        assertTrue(events.contains("was_landscape_selected" to mapOf("value" to "true")))
        assertEquals("picture_northwind", AnalyticsService.userProperties["landscape"])
    }
}
