/*
 * Shows the selected location's name and its landscape's name, opening a landscape choice dialog
 * from the name and the overflow menu from the menu button. refreshLocation runs when the view is
 * made and on every location or landscape manager change, until onDispose unregisters the listener
 * and disposes the MainController built in onCreate.
 */
package dj

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.menu.BaseFragment
import geo.dialog.LandscapeChoiceDialog
import i18n.Strings
import rs.lib.mp.event.EventListener
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel
import yo.lib.mp.model.options.GeneralSettings

/**
 * The main screen: the selected location's name, the landscape bound to it and the menu button.
 */
class MainFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * One listener instance serves both managers, so onDispose can remove both registrations with
     * the same reference.
     */
    private val modelListener = EventListener { refreshLocation() }
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mainController: MainController
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainController = MainController(this)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.main_fragment, container, false)
        rootView = view
        view.findViewById<TextView>(R.id.menu_button).text = Strings.get("Menu")
        view.findViewById<View>(R.id.landscape_name).setOnClickListener {
            // Built on each tap, for the location selected at that moment.
            val viewModel = GeoLandscapeBindingDialogViewModel(YoModel.locationManager.selectedId)
            LandscapeChoiceDialog(viewModel, requireActivity()).createDialog().show()
        }
        view.findViewById<View>(R.id.menu_button).setOnClickListener { mainController.menuController.showOverflowMenu() }
        YoModel.locationManager.onChange.add(modelListener)
        YoModel.landscapeManager.onChange.add(modelListener)
        refreshLocation()
        return view
    }

    override fun onDispose() {
        YoModel.locationManager.onChange.remove(modelListener)
        YoModel.landscapeManager.onChange.remove(modelListener)
        // Cleared so a later refreshLocation returns early instead of touching a dead view.
        rootView = null
        mainController.dispose()
    }

    override fun onStart() {
        super.onStart()
        GeneralSettings.incrementActivitySessionCount()
        mainController.analyticsTracker.trackSettings()
    }

    override fun onPause() {
        mainController.analyticsTracker.onPause()
        super.onPause()
    }

    fun handleIntent(intent: Intent) = mainController.handleIntent(intent)

    /**
     * Shows the selected location and its landscape.
     */
    fun refreshLocation() {
        // Returns with no view yet or after dispose, and leaves the old text when no location is
        // selected.
        val view = rootView ?: return
        val location = YoModel.locationManager.selectedLocation ?: return
        view.findViewById<TextView>(R.id.location_name).text = location.name
        val landscapeId = YoModel.landscapeManager.findLandscapeIdForLocationId(location.id)
        // Uses the landscape's name, or its raw id when no info is found, then appends a space and
        // the surprise emoji if one exists; a landscape named Forest with a surprise shows Forest,
        // a space and the emoji.
        view.findViewById<TextView>(R.id.landscape_name).text =
            (LandscapeInfoCollection.getOrNull(landscapeId)?.name ?: landscapeId) +
                (YoModel.landscapeManager.findSurprise(landscapeId)?.let { " " + it.emoji } ?: "")
    }
}
