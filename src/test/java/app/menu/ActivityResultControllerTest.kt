/*
 * Robolectric tests of ActivityResultController. They check how results for a request code go to
 * that code's listener or, for the constructor's code, to resultEvent, and how starting an intent
 * that no activity handles shows a toast.
 */
package app.menu

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.event.EventListener

@RunWith(RobolectricTestRunner::class)
class ActivityResultControllerTest {
    @Test
    fun resultsGoToTheCodesListenerOrOnceToTheDefault() {
        // Code 7 gets its own listener, and 15 is the code given to the constructor, which
        // resultEvent receives; both listeners add to the same list.
        val controller = ActivityResultController(15)
        val results = ArrayList<ActivityResultController.ActivityResult>()
        controller.addListener(7, EventListener { results.add(it as ActivityResultController.ActivityResult) })
        controller.resultEvent.add(EventListener { results.add(it as ActivityResultController.ActivityResult) })

        // Results for code 7 reach only its listener, so each shows up once and not also on
        // resultEvent.
        assertTrue(controller.onActivityResult(7, Activity.RESULT_OK, null))
        assertTrue(controller.onActivityResult(7, Activity.RESULT_CANCELED, null))
        // Code 8 has no listener and isn't the constructor's code, so it is refused.
        assertFalse(controller.onActivityResult(8, Activity.RESULT_OK, null))
        assertTrue(controller.onActivityResult(15, Activity.RESULT_OK, null, arrayOf("x")))
        // A second result for 15 is still accepted but isn't delivered again, which leaves three
        // entries.
        assertTrue(controller.onActivityResult(15, Activity.RESULT_OK, null))

        assertEquals(listOf(7, 7, 15), results.map { it.requestCode })
        // success follows RESULT_OK, so the cancelled result reads false.
        assertEquals(listOf(true, false, true), results.map { it.success })
        assertEquals("x", results[2].extras[0])
    }

    @Test
    fun startWithNoActivityToHandleItToasts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller = ActivityResultController()
        // With checkActivities on, an intent with no matching activity fails to start and the
        // controller shows a toast naming its action.
        shadowOf(activity.application).checkActivities(true)
        controller.startFromActivity(activity, Intent("no.such.ACTION"))
        assertEquals("No activity or application found to handle: no.such.ACTION", ShadowToast.getTextOfLatestToast())
        shadowOf(activity.application).checkActivities(false)
        controller.startFromActivity(activity, Intent(activity, Activity::class.java))
        // With the no-argument constructor, the started request carries code 50.
        assertEquals(50, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }
}
