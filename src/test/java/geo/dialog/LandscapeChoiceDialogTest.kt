/*
 * Tests the landscape choice dialog both as opened from MainActivity's landscape line and as built
 * directly from LandscapeChoiceDialog with the binding view model of the selected location.
 * Tapping a row binds its landscape at once and moves the radio mark. The OK button closes the
 * dialog, or, under autoDismiss, the tap itself closes it and no OK button exists. The checked
 * helper reads each row's radio button, so assertions compare lists of marks.
 */
package geo.dialog

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel

@RunWith(RobolectricTestRunner::class)
class LandscapeChoiceDialogTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A getter, so each read returns the location selected at that moment.
     */
    private val locationId get() = YoModel.locationManager.selectedId

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads only rows currently laid out as children of the list view; the dialogs here show four
     * rows.
     */
    private fun checked(dialog: AlertDialog) = (0 until dialog.listView.childCount).map {
        dialog.listView.getChildAt(it).findViewById<RadioButton>(R.id.radio_button).isChecked
    }

    @Test
    fun landscapeLineOpensDialogThatBindsTheTappedLandscape() {
        activity.findViewById<View>(R.id.landscape_name).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the first row is marked at open, matching the landscape bound at start (Village,
        // per MainActivityTest).
        assertEquals(listOf(true, false, false, false), checked(dialog))

        shadowOf(dialog.listView).performItemClick(1)
        idle()
        // The tap binds row 1's landscape immediately, before OK is pressed. The dialog stays open
        // with the mark moved.
        assertEquals("native.seaside", YoModel.landscapeManager.findLandscapeIdForLocationId(locationId))
        assertEquals(listOf(false, true, false, false), checked(dialog))
        assertEquals(true, dialog.isShowing)

        dialog.findViewById<View>(R.id.ok_button)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("Seaside", activity.findViewById<TextView>(R.id.landscape_name).text.toString())
    }

    @Test
    fun autoDismissClosesOnTapWithoutOkButton() {
        val choice = LandscapeChoiceDialog(GeoLandscapeBindingDialogViewModel(locationId), activity)
        choice.autoDismiss = true
        val dialog = choice.createDialog() as AlertDialog
        dialog.show()
        idle()
        // With autoDismiss set the dialog has no OK button, so the tap on row 3 must both bind and
        // close.
        assertNull(dialog.findViewById<View>(R.id.ok_button))
        shadowOf(dialog.listView).performItemClick(3)
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("native.city", YoModel.landscapeManager.findLandscapeIdForLocationId(locationId))
    }

    @Test
    fun itemWithoutSubtitleHidesSubtitleRow() {
        val dialog = LandscapeChoiceDialog(GeoLandscapeBindingDialogViewModel(locationId), activity).createDialog() as AlertDialog
        dialog.show()
        idle()
        val row = dialog.listView.getChildAt(0)
        assertEquals("Village", row.findViewById<TextView>(R.id.item_title).text.toString())
        // Row 0 is Village, which has no subtitle, so its subtitle view is GONE rather than empty.
        assertEquals(View.GONE, row.findViewById<View>(R.id.item_subtitle).visibility)
    }
}
