package dj

import android.content.Intent
import ej.MenuController
import logging.Logger
import nj.HostController
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The main screen's controllers, and the intents the screen is given.
 */
class MainController(private val fragment: MainFragment) {
    private val host = HostController(fragment)
    val menuController = MenuController(fragment)
    val deepLinkHandler = DeepLinkHandler(fragment)
    val analyticsTracker = AnalyticsTracker(fragment)
    val backStackController = BackStackController(host)
    private var homeId = YoModel.locationManager.homeId
    private val locationListener = EventListener { onLocationChange() }

    init {
        YoModel.locationManager.onChange.add(locationListener)
    }

    /**
     * A location intent (MainActivityIntents.getLocationIntent) selects its location; every intent
     * goes on to the deep-link handler.
     */
    fun handleIntent(intent: Intent) {
        intent.getStringExtra("locationId")?.let {
            selectLocation(it, intent.getStringExtra("date"), intent.getStringExtra("time"))
        }
        deepLinkHandler.handleIntent(intent)
    }

    private fun selectLocation(locationId: String, date: String?, time: String?) {
        Logger.info(TAG, "selectLocation: $locationId, date=$date, time=$time")
        val locationManager = YoModel.locationManager
        val id = locationManager.resolveId(locationId)
        // Only the app's own locations can be shown.
        if (LocationInfoCollection.get(id) == null) return
        locationManager.selectLocation(id, false)
        locationManager.apply()
        // Home is the root of the history, never an entry of it.
        if (id != locationManager.homeId) {
            backStackController.onLocationSelect(id, false)
        }
        fragment.refreshLocation()
    }

    private fun onLocationChange() {
        val id = YoModel.locationManager.homeId
        if (id == homeId) return
        homeId = id
        backStackController.changeRootLocation(id)
    }

    fun dispose() {
        YoModel.locationManager.onChange.remove(locationListener)
        backStackController.dispose()
        deepLinkHandler.detach()
    }

    companion object {
        private const val TAG = "MainController"
    }
}
