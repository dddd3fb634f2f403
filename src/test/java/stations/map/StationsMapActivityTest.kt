/*
 * Runs StationsMapActivity for a point, waits for the location marker and five station markers,
 * and checks that a stop and start adds no markers again. It then taps a station, checks the sheet
 * title and its dark colour, and presses select, which must finish with RESULT_OK and the
 * station's code. The file also holds waitFor, which both station test files use.
 */
package stations.map

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stations.R

@RunWith(RobolectricTestRunner::class)
class StationsMapActivityTest {
    @Test
    fun showsNearbyStationsAndReturnsTheSelectedOne() {
        val intent = Intent(RuntimeEnvironment.getApplication(), StationsMapActivity::class.java)
            .putExtra("extra_lat", 40.7143).putExtra("extra_long", -74.006)
        // setup() runs the activity to resumed; the controller is kept for the stop and start
        // below.
        val controller = Robolectric.buildActivity(StationsMapActivity::class.java, intent).setup()
        val activity = controller.get()
        val map = activity.findViewById<ViewGroup>(R.id.map_container)
        // The location marker plus the five New York stations, nearest first.
        waitFor { map.childCount == 1 && (map.getChildAt(0) as ViewGroup).childCount == 6 }
        val markers = map.getChildAt(0) as ViewGroup
        // Back from the background, the map is not set up a second time.
        controller.stop().start()
        shadowOf(Looper.getMainLooper()).idle()
        // Still six after the restart, so setup did not add a second set of markers.
        assertEquals(6, markers.childCount)

        // Child 0 is the location marker, so child 1 is the nearest station.
        markers.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val title = activity.findViewById<TextView>(R.id.station_title)
        assertEquals("Central Park (KNYC)", title.text.toString())
        // Readable on the white sheet: the title draws dark, not in the action bar's white.
        assertTrue(Color.red(title.currentTextColor) < 0x80)

        activity.findViewById<TextView>(R.id.select_button).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("KNYC", shadowOf(activity).resultIntent.getStringExtra("extra_station_code"))
    }
}

/**
 * Checks the condition first, so one that is already true returns at once. Otherwise it sleeps 5
 * ms so background threads run, then idles the main looper so their posted results apply. After
 * 5000 ms, check throws IllegalStateException("timed out").
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
