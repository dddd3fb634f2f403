/*
 * Builds the main screen's overflow and debug menus and its update, offer and organizer flows, all
 * on the fragment's current activity. The overflow menu builds a fresh model on each opening and
 * maps the tapped item's id to an action; ids with no case do nothing.
 */
package ej

import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.menu.DebugMenu
import app.menu.MenuAdapter
import app.menu.OverflowMenuModel
import commonui.MenuDialogs
import core.AppLog
import core.DeviceInfo
import dj.MainFragment
import dj.OverflowMenuAdapter
import i18n.Strings
import yo.host.Host
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options

/**
 * The main screen's menus and the dialogs and screens they lead to.
 */
class MenuController(private val fragment: MainFragment) {
    /**
     * Read on each use, so it throws IllegalStateException when the fragment is not attached to an
     * activity.
     */
    private val activity: FragmentActivity
        get() = fragment.requireActivity()

    fun showOverflowMenu() {
        val model = OverflowMenuModel()
        // No selected location means no menu is shown at all.
        model.locationInfo = YoModel.locationManager.selectedLocation ?: return
        model.rebuildItems()
        // Taps index this same list, so it must match the adapter's rows.
        val items = model.items
        val dialog = MenuDialogs.create(activity, OverflowMenuAdapter(activity, items)) { i ->
            when (items[i].id) {
                "landscape" -> openLandscapeOrganizer()
                "debug" -> showDebugMenu()
                "buy_unlimited" -> purchaseUnlimited()
            }
        }
        // The model lives only while the dialog is open and is disposed when it closes, by tap or
        // by cancel.
        dialog.setOnDismissListener { model.dispose() }
        dialog.show()
    }

    private fun showDebugMenu() {
        val menu = DebugMenu()
        menu.populate()
        val adapter = MenuAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, menu.items.toTypedArray())
        // A pick closes the menu and runs its action key.
        AlertDialog.Builder(activity).setAdapter(adapter) { _, which -> runDebugChoice(menu.items[which].itemId) }.show()
    }

    /** Runs a debug choice's key with the parts this app holds; the others are logged. */
    private fun runDebugChoice(key: String?) {
        // A null key falls to the else branch and is logged as null.
        when (key) {
            "gc" -> System.gc()
            "dumpDeviceInfo" -> AppLog.info("Device: ${Build.MANUFACTURER} ${Build.MODEL}, SDK ${Build.VERSION.SDK_INT}, tv=${DeviceInfo.isTv}")
            "dumpOptions" -> AppLog.info("Options: ${Options.prefs.all}")
            "discardUnlimited" -> YoModel.billingModel.discardUnlimited()
            else -> AppLog.info("Debug choice $key is not in this build")
        }
    }

    fun showUpdateRequired(title: String?) {
        // A null title falls back to the translated default; Update hands off to the host's app
        // update flow.
        AlertDialog.Builder(activity)
            .setTitle(title ?: Strings.translate("Update required"))
            .setMessage(Strings.translate("This needs a newer version of the app."))
            .setPositiveButton(Strings.translate("Update")) { _, _ -> Host.getInstance().startAppUpdate(activity) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** The notification has already shown its title and message; the organizer opens on the landscape. */
    fun openLandscape(title: String?, message: String?, landscapeId: String) {
        // The title and message arguments are not used here.
        openLandscapeOrganizer(landscapeId)
    }

    /** A dialog of an offer; its button accepts it. */
    fun showOffer(title: String, message: String, acceptLabel: String, onAccept: () -> Unit) {
        // Cancel only closes the dialog; onAccept runs only from the positive button.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(acceptLabel) { _, _ -> onAccept() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Passes the selected location id, the optional landscape id and the openPhoto flag to the
     * organizer's intent; the defaults give no landscape id and false.
     */
    fun openLandscapeOrganizer(landscapeId: String? = null, openPhoto: Boolean = false) {
        activity.startActivity(
            LandscapeOrganizerActivity.createIntent(activity, YoModel.locationManager.selectedId, landscapeId, openPhoto)
        )
    }

    fun purchaseUnlimited() {
        // The billing model runs the purchase against this activity.
        YoModel.billingModel.purchaseUnlimited(activity)
    }
}
