/*
 * Checks, through Robolectric, that MainActivity leaves out of its back history both a location
 * intent that repeats the launch location and a "#home" intent. After those two intents, one back
 * press shows London and keeps the activity open, and a second back press finishes it.
 */
package dj

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.activity.MainActivity
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class BackStackRulesTest {
    @Test
    fun repeatedLocationAndHomeAreNotPushed() {
        val context = RuntimeEnvironment.getApplication()
        val paris = MainActivityIntents.getLocationIntent(context, "2988507", null, null)
        // setup() runs create, start and resume, so the launch location is on screen before any
        // newIntent call.
        val controller = Robolectric.buildActivity(MainActivity::class.java, paris).setup()
        // This intent is the same as the launch intent, and the test expects it to add no history
        // entry.
        controller.newIntent(paris)
        // Like the repeat above, "#home" must add no entry; the two back presses below count the
        // entries that remain.
        controller.newIntent(MainActivityIntents.getLocationIntent(context, "#home", null, null))
        val activity = controller.get()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("London", activity.findViewById<TextView>(R.id.location_name).text.toString())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
