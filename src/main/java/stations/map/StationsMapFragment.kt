/*
 * Shows stations as markers on a map with a bottom sheet for the selected station, and sends user
 * actions to a shared StationsViewModel, which drives the screen back through listeners.
 * createView inflates the layout, sets up the sheet, gets the activity-scoped view model,
 * registers the observer and callbacks, creates the map controller and passes the fragment
 * arguments to the view model. onStart creates and loads the map at most once per view when the
 * map service is available. Once the map reports ready, setupMap places the camera, the location
 * marker and the click handlers, then notifies the view model. Loaded stations become markers kept
 * in two lookup maps, so a marker click resolves to a station id, and selecting a station swaps
 * its marker for a separate highlighted one.
 */
package stations.map

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior

import maps.LatLng
import maps.MapController
import maps.MapMarker
import maps.MarkerOptions

import stations.MarkerIcons
import stations.R
import stations.StationNavigator

import stationmodel.Station
import stationmodel.StationsViewModel

import loadstate.StationsState

import ui.ViewUtils

import rs.lib.mp.event.EventListeners

import commonres.BoolIds
import commonres.DimenIds
import commonres.DrawableIds
import commonres.StyleIds

import details.StationDetailsFragment

import androidutil.ArgumentsReader
import androidutil.BitmapLoader
import androidutil.BundleConverter

import mapsupport.MapFactory

import args.ArgsMap

import app.menu.BaseFragment

import config.Features

import i18n.Strings

import logging.Logger

class StationsMapFragment : BaseFragment() {

    private lateinit var viewModel: StationsViewModel

    /**
     * Makes onStart create and load the map only once per view; onDestroyView resets it.
     */
    private var mapCreated = false

    private var map: MapController? = null
    /**
     * Reverse lookup used by the marker click listener; only station markers are entered, so the
     * location and selection markers are absent.
     */
    private val markerIdToStationId = mutableMapOf<String, String>()
    /**
     * Highlight drawn over the selected station; on deselection it is hidden, not removed.
     */
    private var selectedMarker: MapMarker? = null
    /**
     * Station id to its regular marker, so selection can hide it and deselection can show it
     * again.
     */
    private val stationMarkers = mutableMapOf<String, MapMarker>()

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private lateinit var rootView: View

    /**
     * Kept in a field so onDestroyView can remove this same instance; a null state throws.
     */
    private val stationsObserver = { state: StationsState? ->
        handleStationsUpdate(checkNotNull(state))
    }

    /**
     * The progress bar follows isLoading on every update; an error shows a toast and stops, and a
     * success with null data shows nothing.
     */
    private fun handleStationsUpdate(state: StationsState) {
        Logger.log("StationsMapFragment", "handleStationsUpdate: $state")
        ViewUtils.setVisible(progressBar, state.isLoading)

        if (state.hasError) {
            Toast.makeText(getActivity(), Strings.get("Error"), Toast.LENGTH_LONG).show()
            return
        }

        if (state.isSuccess) {
            val data = state.data ?: return
            showStations(data)
        }
    }

    /**
     * Reads the lateinit viewModel, so it must not be called before createView has run.
     */
    override fun isFullscreen(): Boolean = viewModel.isFullscreen

    override fun onDestroyView() {
        // Removes the observer registered in createView so updates no longer reach this view.
        viewModel.stations.removeObserver(stationsObserver)
        // The next view brings a new map, which is created again on start.
        mapCreated = false
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Creation needs both a controller and an available map service, and the flag is set only
        // after a call, so a start that fails here tries again next time.
        if (ensureMapService() && !mapCreated) {
            map?.createMapAndLoadAsync(R.id.map_container)
            mapCreated = true
        }
        // Forwarded on every start, even when the map was not created.
        map?.onStart()
        viewModel.onStart()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The parameter inflater is shadowed by one built from the container, so a null container
        // throws.
        val inflater = ViewUtils.inflaterFor(checkNotNull(container))
        rootView = inflater.inflate(R.layout.stations_map_fragment, container, false)

        // Needs rootView, so it must follow the inflation.
        setupBottomSheet()
        val activity = requireActivity()

        // Scoped to the activity, so the view model outlives this view and is shared with others
        // that use the same activity.
        viewModel = ViewModelProvider(activity).get(StationsViewModel::class.java)
        viewModel.stations.observe(stationsObserver)
        viewModel.setOnMapPositionListener { position ->
            moveCamera(position)
        }
        viewModel.setOnSheetVisibilityListener { visible ->
            setSheetVisible(visible)
        }
        viewModel.setOnStationSelectedListener { station, selected ->
            updateStationSelection(station, selected)
        }
        viewModel.setOnActivityAction {
            StationNavigator.open(activity)
        }
        // The view model's result is turned from a map into a Bundle and returned to the caller; a
        // null result throws.
        viewModel.setOnResultListener { result ->
            val data = BundleConverter.toBundle(checkNotNull(result).toMap())
            setResultWithExtras(data)
        }

        // A new controller is made for each view; loading waits for onStart, and setupMap runs
        // only when onMapReady reports true.
        val map = MapFactory.getDefault().createMap(activity)
        this.map = map
        map.onMapReady.add(EventListeners.create { if (it == true) { setupMap() } })

        // requireArguments throws if the fragment was started without arguments.
        val args = requireArguments()
        val data = ArgumentsReader.read(args)
        viewModel.setArgs(ArgsMap(data))

        return rootView
    }

    private fun setupMap() {
        // The camera starts at the host intent's extra_lat and extra_long, with fixed fallbacks
        // when these are absent.
        val intent = hostIntent
        val cameraPosition = LatLng(
            intent.getDoubleExtra("extra_lat", 40.705311),
            intent.getDoubleExtra("extra_long", -74.2581954),
        )

        val map = this.map ?: return
        if (resources.getBoolean(BoolIds.useMapStyle)) {
            map.loadStyle(StyleIds.mapStyle)
        }

        map.onMapClickListener = {
            viewModel.onMapClick()
        }

        map.moveCamera(cameraPosition, 10.57f, false)

        // Location marker at the camera position, at z-index 0.9, below station markers at 1.
        val positionLatLng = LatLng(cameraPosition.latitude, cameraPosition.longitude)
        map.addMarkerFromResource(
            MarkerOptions(
                markerIconId = DrawableIds.locationMarker,
                position = positionLatLng,
                zIndex = 0.9f,
            )
        )

        map.uiSettings.isZoomControlsEnabled = true
        // Consumes clicks on station markers by returning true; any other marker returns false and
        // is left to the map's default handling.
        map.onMarkerClickListener = { marker ->
            val stationId = markerIdToStationId[marker.id]
            if (stationId != null) {
                viewModel.selectStation(stationId)
                true
            } else {
                false
            }
        }

        // Runs last, so the view model is told only after the listeners and camera are in place.
        viewModel.onMapSetup()
    }

    /**
     * Selecting adds a highlight at z-index 1 and hides the regular marker, and deselecting hides
     * the highlight and shows the regular marker. A missing map, context or icon while selecting
     * returns before either marker changes.
     */
    private fun updateStationSelection(station: Station, selected: Boolean) {
        Logger.log("StationsMapFragment", "onStationSelectionChange: ${station.id}, selected=${selected}")
        if (selected) {
            val map = map ?: return
            val positionLatLng = LatLng(station.latitude, station.longitude)
            val context = context ?: return
            val bitmap = BitmapLoader.load(context, MarkerIcons.selectedStation) ?: return
            selectedMarker = map.addMarkerFromBitmap(
                MarkerOptions(
                    zIndex = 1f,
                    markerIcon = bitmap,
                    position = positionLatLng,
                )
            )
        } else {
            selectedMarker?.isVisible = false
        }
        stationMarkers[station.id]?.let {
            it.isVisible = !selected
        }
    }

    /**
     * Expands the sheet, fills the title, subtitle and select button from the station, and
     * replaces any details fragment with a new one.
     */
    private fun showStationSheet(station: Station) {
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        val context = requireActivity()
        val titleTextView = getBottomSheetView().findViewById<TextView>(R.id.station_title)
        titleTextView.text = "${station.name} (${station.code})"
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(
            androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.stationIcon),
            null,
            null,
            null
        )
        titleTextView.compoundDrawablePadding = context.resources.getDimensionPixelSize(DimenIds.iconPadding)
        getBottomSheetView().findViewById<TextView>(R.id.station_subtitle).text = station.subtitle

        val selectButton = getBottomSheetView().findViewById<Button>(R.id.select_button)
        selectButton.text = Strings.get("Select")
        selectButton.setOnClickListener {
            viewModel.select(station)
        }

        val fragment = StationDetailsFragment()
        // The details fragment gets this fragment's own arguments, not the station.
        fragment.arguments = arguments
        childFragmentManager.beginTransaction()
            .replace(R.id.station_details_container, fragment)
            .commit()

    }

    /**
     * Does nothing when the container holds no details fragment.
     */
    private fun hideStationFragment() {
        val fragment = findStationFragment()
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                .remove(fragment)
                .commit()
        }
    }

    private fun setSheetVisible(visible: Boolean) {
        if (visible) {
            // Showing needs a selected station in the view model; without one the call does
            // nothing.
            val station = viewModel.selectedStation ?: return
            showStationSheet(station)
        } else {
            collapseBottomSheet()
            hideStationFragment()
        }
    }

    private fun moveCamera(position: LatLng) {
        // Keeps the current zoom and moves without animation; does nothing before the controller
        // exists.
        map?.let {
            it.moveCamera(position, it.cameraPosition.zoom, false)
        }
    }

    /**
     * Both handlers are empty; the callback is registered in setupBottomSheet.
     */
    private val onBottomSheetStateChanged = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(view: View, state: Int) {}

        override fun onSlide(view: View, slideOffset: Float) {}
    }

    private fun setupBottomSheet() {
        // Makes the sheet clickable so touches don't fall through to the map
        getBottomSheetView().setOnClickListener {  }

        bottomSheetBehavior = BottomSheetBehavior.from(getBottomSheetView())
        bottomSheetBehavior.addBottomSheetCallback(onBottomSheetStateChanged)
        // The sheet starts collapsed.
        collapseBottomSheet()
    }

    private fun collapseBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Looked up on every access, so rootView must already be set.
     */
    private val progressBar: ProgressBar
        get() = rootView.findViewById<View>(R.id.progress_bar) as ProgressBar

    private fun getBottomSheetView(): ViewGroup {
        return rootView.findViewById<View>(R.id.bottom_sheet) as ViewGroup
    }

    /**
     * Adds one marker per station and records it in both lookup maps. It returns before adding any
     * marker if the context or either icon is unavailable, and skips stations while the controller
     * is null.
     */
    private fun showStations(stations: List<Station>) {
        Logger.log("StationsMapFragment", "showStations: count=${stations.size}")
        val context = context ?: return
        val stationMarkerIcon = BitmapLoader.load(context, MarkerIcons.station) ?: return
        val paidStationMarkerIcon = BitmapLoader.load(context, MarkerIcons.paidStation) ?: return

        for (station in stations) {
            val licenseManager = yo.lib.mp.model.YoModel.licenseManager
            // The paid icon is used only when the feature is on, the station is paid and the
            // license is not unlimited; for example, a paid station with an unlimited license gets
            // the normal icon.
            val markerIcon = when {
                !Features.paidStationsEnabled || !station.isPaid || licenseManager.isUnlimited -> stationMarkerIcon
                else -> paidStationMarkerIcon
            }
            val position = LatLng(station.latitude, station.longitude)
            val marker = map?.addMarkerFromBitmap(MarkerOptions(markerIcon, position, 1f)) ?: continue
            stationMarkers[station.id] = marker
            markerIdToStationId[marker.id] = station.id
        }
    }

    /**
     * True only with a controller whose map service is available; a missing service also brings up
     * an error dialog.
     */
    private fun ensureMapService(): Boolean {
        val map = this.map ?: return false
        if (map.isMapServiceAvailable()) return true
        map.showErrorDialog()
        return false
    }

    private fun findStationFragment(): StationDetailsFragment? {
        // The cast throws if the container holds a fragment of another type.
        return childFragmentManager.findFragmentById(R.id.station_details_container) as StationDetailsFragment?
    }

    /**
     * Puts the extras on a new Intent and finishes with RESULT_OK.
     */
    private fun setResultWithExtras(data: Bundle) {
        val intent = Intent()
        intent.putExtras(data)
        finishWithResult(Activity.RESULT_OK, intent)
    }
}
