/*
 * Robolectric tests of the overflow menu rules. They cover which entries OverflowMenuModel builds
 * for a location and for build flags or options, how the adapter and menu dialog render the rows,
 * and the order in which DebugMenu lists its entries under each flag.
 */
package app.menu

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import commonui.MenuDialogs
import config.BuildFlags
import dj.OverflowMenuAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions

@RunWith(RobolectricTestRunner::class)
class MenuRulesTest {
    /**
     * BuildFlags are global and outlive a test, so both are reset after each one.
     */
    @After
    fun resetFlags() {
        BuildFlags.isDebug = false
        BuildFlags.isServerSwitchEnabled = false
    }

    /**
     * Builds a fresh model for a bundled location; the !! fails the test if the id is missing from
     * the bundled data.
     */
    private fun items(locationId: String = "2988507") =
        OverflowMenuModel().apply { locationInfo = LocationInfoCollection.get(locationId)!!; rebuildItems() }.items

    private fun ids(locationId: String = "2988507") = items(locationId).map { it.id }

    @Test
    fun freeLicenceGetsUnlockEntryWithRandomTitleAndAdMark() {
        // The activity supplies the context that the adapter inflates rows with.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val items = items()
        // With a free licence the unlock entry comes first, and its title is picked from four
        // variants, so any of them is accepted.
        val unlock = items[0]
        assertEquals("buy_unlimited", unlock.id)
        assertTrue(unlock.title in listOf("No limits!", "Remove limitations", "Remove ads", "Get Full Version"))
        // Row 0 must show the "Ad" mark and the same title as the model item.
        val row = OverflowMenuAdapter(activity, items).getView(0, null, FrameLayout(activity))
        assertEquals("Ad", row.findViewById<TextView>(R.id.ad_mark).text.toString())
        assertEquals(unlock.title, row.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun menuDialogShowsEveryItemType() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Appends one more item, titled "Type 4", so the last row is that item.
        val items = items() + MenuItem2("type4", 4, null, "Type 4")
        val dialog = MenuDialogs.create(activity, OverflowMenuAdapter(activity, items)) {} as AlertDialog
        dialog.show()
        // A wrap_content list recycles each row it measures.
        val atMost = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST)
        val list = dialog.listView.apply { measure(atMost, atMost); layout(0, 0, measuredWidth, measuredHeight) }
        // Assumes every row fits in 2000 px, so the child index equals the item index.
        assertEquals("Type 4", list.getChildAt(items.size - 1).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun layoutModeTwoRebuildsWithReportWeather() {
        val model = OverflowMenuModel().apply { locationInfo = LocationInfoCollection.get("2988507")!!; rebuildItems() }
        assertFalse("report_weather" in model.items.map { it.id })
        // setLayoutMode rebuilds the items itself; no further rebuildItems call is made before the
        // check.
        model.setLayoutMode(2)
        assertTrue("report_weather" in model.items.map { it.id })
    }

    @Test
    fun debugBuildOrDebugModeAddsTestAndDebugEntries() {
        // Each ids() call builds a new model, so flag changes made afterwards are picked up.
        assertFalse("test" in ids() || "debug" in ids())
        BuildFlags.isDebug = true
        assertTrue(ids().containsAll(listOf("test", "debug")))
        BuildFlags.isDebug = false
        // The persisted debug mode alone, without a debug build, also adds both entries.
        DebugOptions.setDebugMode(true)
        assertTrue(ids().containsAll(listOf("test", "debug")))
    }

    @Test
    fun radarOnlyWhereTheLocationHasOne() {
        // Location 2643743 has a radar and 2988507 has none, so only the first lists the entry.
        assertTrue("radar" in ids("2643743"))
        assertFalse("radar" in ids("2988507"))
    }

    @Test
    fun rateWhileRequiredOrRecentlyClicked() {
        assertFalse("rate" in ids())
        GeneralOptions.isRateRequired = true
        assertTrue("rate" in ids())
        GeneralOptions.isRateRequired = false
        // A click made just now still counts as recent, so rate shows even when it isn't required.
        GeneralOptions.rateClickTime = System.currentTimeMillis()
        assertTrue("rate" in ids())
    }

    @Test
    fun debugMenuEntriesFollowFlagsInOrder() {
        // Each DebugMenu item's toString gives its label.
        fun names() = DebugMenu().apply { populate() }.items.map { it.toString() }
        val basic = listOf("Test 2", "Dump Sprite Tree", "Dump Device info", "Dump Options",
            "Call garbage collector", "Clean landscape cache", "Check showcase updates")
        assertEquals(basic, names())
        BuildFlags.isDebug = true
        val debugTail = listOf("Temperature leap notification", "Rain notification", "TimeSwipeTutorial")
        // A debug build inserts "Root domain" after the second entry and appends three entries at
        // the end.
        assertEquals(basic.take(2) + "Root domain" + basic.drop(2) + debugTail, names())
        BuildFlags.isServerSwitchEnabled = true
        // The server switch moves "Root domain" to the front, behind two server entries.
        assertEquals(listOf("YoServer", "Map server", "Root domain") + basic + debugTail, names())
    }
}
