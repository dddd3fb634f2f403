/*
 * Launches MainActivity with no extras and checks that the location line shows London and the
 * landscape line shows Village. These are the home location and the landscape bound to it, which
 * other tests take as the defaults.
 */
package yo.activity

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsHomeLocationAndItsLandscape() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("London", activity.findViewById<TextView>(R.id.location_name).text.toString())
        assertEquals("Village", activity.findViewById<TextView>(R.id.landscape_name).text.toString())
    }
}
