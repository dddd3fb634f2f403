/*
 * setArgs must come before onStart, which needs a point. onStart creates a StationsLoadTask, and
 * publish turns the task's state into a StationsState: an error, the data once the load has
 * succeeded and onMapSetup has been called, and loading otherwise. Selection is reported through
 * callbacks the view sets: selectStation deselects the previous station, then recenters the map
 * and opens the sheet. select returns a result, or runs the activity action for a locked station.
 */
package stationmodel

import androidx.lifecycle.ViewModel
import args.ArgsMap
import config.Features
import core.AppServices
import loadstate.StationsState
import maps.LatLng
import rs.lib.mp.event.EventListeners
import rs.lib.mp.event.ObservableValue
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * Stations near the screen's point and the one selected on the map. The stations are published as
 * a success only once the map is set up, so markers go on a ready map.
 */
class StationsViewModel(
    private val source: () -> String = {
        AppServices.readRawText(R.raw.stations)
    },
) : ViewModel() {
    val stations = ObservableValue<StationsState?>(null)
    val isFullscreen = false
    var selectedStation: Station? = null
        private set

    private var point: LatLng? = null
    private var task: StationsLoadTask? = null
    private var isMapReady = false

    private var onMapPosition: ((LatLng) -> Unit)? = null
    private var onSheetVisibility: ((Boolean) -> Unit)? = null
    private var onStationSelected: ((Station, Boolean) -> Unit)? = null
    private var onActivityAction: (() -> Unit)? = null
    private var onResult: ((StationResult?) -> Unit)? = null

    fun setOnMapPositionListener(l: (LatLng) -> Unit) { onMapPosition = l }
    fun setOnSheetVisibilityListener(l: (Boolean) -> Unit) { onSheetVisibility = l }
    fun setOnStationSelectedListener(l: (Station, Boolean) -> Unit) { onStationSelected = l }
    fun setOnActivityAction(l: () -> Unit) { onActivityAction = l }
    fun setOnResultListener(l: (StationResult?) -> Unit) { onResult = l }

    /** Called for each new view: its map is not ready yet. A new point drops what was loaded. */
    fun setArgs(args: ArgsMap) {
        // Reset on every new view, so data is not published until that view's map is set up.
        isMapReady = false
        // Missing extras fall back to the default coordinates.
        val p = LatLng(args.getDouble("extra_lat") ?: DEFAULT_LAT, args.getDouble("extra_long") ?: DEFAULT_LONG)
        // The same point keeps the current task, its stations and the selection.
        if (p == point) return
        point = p
        // The old task is still current when it is cancelled, so its finish listener publishes a
        // loading state. A task that has already finished is not affected.
        task?.cancel()
        task = null
        selectedStation = null
    }

    /** Loads unless loaded or loading; retries after an error. */
    fun onStart() {
        val current = task
        // A running or succeeded task is kept. A task that failed or was cancelled is replaced by
        // a new load.
        if (current != null && (current.isRunning || current.isSuccess)) return
        // Throws IllegalStateException if setArgs has not set a point.
        val newTask = StationsLoadTask(checkNotNull(point), source)
        task = newTask
        // Checks for identity so that a task that has since been replaced cannot publish stale
        // state.
        newTask.onFinishSignal.add(EventListeners.create { if (task === newTask) publish() })
        newTask.start()
        // Publishes at once; the new task is still running, so the view shows loading.
        publish()
    }

    fun onMapSetup() {
        isMapReady = true
        publish()
        // Shows a selection kept across view recreation again on the new map.
        selectedStation?.let { showSelected(it) }
    }

    fun onMapClick() {
        val station = selectedStation ?: return
        selectedStation = null
        onStationSelected?.invoke(station, false)
        onSheetVisibility?.invoke(false)
    }

    fun selectStation(id: String) {
        // Ignored if there is no task or the id is unknown; stations stays empty until the load
        // succeeds.
        val station = task?.stations?.find { it.id == id } ?: return
        val previous = selectedStation
        // Selecting the station that is already selected does nothing.
        if (station == previous) return
        previous?.let { onStationSelected?.invoke(it, false) }
        selectedStation = station
        showSelected(station)
    }

    /** A paid station without the unlimited licence opens the purchase instead of a result. */
    fun select(station: Station) {
        if (isLocked(station)) {
            onActivityAction?.invoke()
            return
        }
        onResult?.invoke(StationResult(station))
    }

    // A station is locked only when the feature flag is on, the station is paid and the licence is
    // not unlimited.
    fun isLocked(station: Station): Boolean =
        Features.paidStationsEnabled && station.isPaid && !YoModel.licenseManager.isUnlimited

    private fun showSelected(station: Station) {
        onStationSelected?.invoke(station, true)
        onMapPosition?.invoke(LatLng(station.latitude, station.longitude))
        onSheetVisibility?.invoke(true)
    }

    private fun publish() {
        val t = task ?: return
        stations.value = when {
            // The error is checked first, so it is shown even before the map is ready.
            t.error != null -> StationsState(hasError = true)
            // For example, a load that succeeded before onMapSetup publishes loading; the call to
            // onMapSetup then publishes the data.
            t.isSuccess && isMapReady -> StationsState(data = t.stations)
            else -> StationsState(isLoading = true)
        }
    }

    override fun onCleared() {
        // A background read that is already running still completes, but its posted result is
        // ignored because the task has finished.
        task?.cancel()
    }

    private companion object {
        const val DEFAULT_LAT = 40.705311
        const val DEFAULT_LONG = -74.2581954
    }
}
