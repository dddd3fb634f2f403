// Stand-in for the map library's controller (no map service can run here): a plain view in the
// container, markers as clickable views at their Web Mercator positions around the camera.
package maps

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import org.json.JSONObject
import rs.lib.mp.event.Signal
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Draws a plain map: createMapAndLoadAsync puts the view in the container once and posts
 * onMapReady to a later main-loop turn. Each marker is projected with Web Mercator at 256 ×
 * density × 2^zoom, centred on its drawable and offset from the camera target at the view's
 * centre. Moving the camera (animate is ignored) and each layout change re-place every marker.
 */
class CameraPosition(val target: LatLng, val zoom: Float)

class UiSettings {
    var isZoomControlsEnabled = false
}

class MapController(private val activity: Activity) {
    val onMapReady = Signal()
    var onMapClickListener: (() -> Unit)? = null
    var onMarkerClickListener: ((MapMarker) -> Boolean)? = null
    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    private val markers = ArrayList<MapMarker>()
    private val mapView = FrameLayout(activity).apply {
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0))
        setOnClickListener { onMapClickListener?.invoke() }
        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> layoutMarkers() }
    }

    fun isMapServiceAvailable(): Boolean = true

    fun showErrorDialog() {
        Toast.makeText(activity, "Map service unavailable", Toast.LENGTH_LONG).show()
    }

    fun createMapAndLoadAsync(containerId: Int) {
        // Each load announces the map ready again; the view joins the container once.
        if (mapView.parent == null) activity.findViewById<ViewGroup>(containerId).addView(mapView, FrameLayout.LayoutParams(-1, -1))
        Handler(Looper.getMainLooper()).post { onMapReady.dispatch(true) }
    }

    fun onStart() {}

    /** Reads the map background from a JSON style: {"background": "#rrggbb"}. */
    fun loadStyle(styleId: Int) {
        val text = activity.resources.openRawResource(styleId).bufferedReader().use { it.readText() }
        mapView.setBackgroundColor(Color.parseColor(JSONObject(text).getString("background")))
    }

    fun moveCamera(position: LatLng, zoom: Float, animate: Boolean) {
        cameraPosition = CameraPosition(position, zoom)
        layoutMarkers()
    }

    fun addMarkerFromResource(options: MarkerOptions): MapMarker =
        addMarker(options, ImageView(activity).apply { setImageResource(options.markerIconId) })

    fun addMarkerFromBitmap(options: MarkerOptions): MapMarker =
        addMarker(options, ImageView(activity).apply { setImageBitmap(options.markerIcon) })

    private fun addMarker(options: MarkerOptions, view: ImageView): MapMarker {
        val marker = MapMarker("m" + (++lastId), view, options)
        view.setOnClickListener { onMarkerClickListener?.invoke(marker) }
        // Children are kept in zIndex order, so higher markers draw and take taps on top.
        val index = markers.indexOfFirst { it.options.zIndex > options.zIndex }.let { if (it < 0) markers.size else it }
        markers.add(index, marker)
        mapView.addView(view, index, FrameLayout.LayoutParams(-2, -2))
        layoutMarker(marker)
        return marker
    }

    private fun layoutMarkers() = markers.forEach { layoutMarker(it) }

    private fun layoutMarker(marker: MapMarker) {
        val center = project(cameraPosition.target)
        val p = project(marker.options.position)
        val d = marker.view.drawable
        marker.view.translationX = (mapView.width / 2 + p[0] - center[0] - (d?.intrinsicWidth ?: 0) / 2).toFloat()
        marker.view.translationY = (mapView.height / 2 + p[1] - center[1] - (d?.intrinsicHeight ?: 0) / 2).toFloat()
    }

    private fun project(p: LatLng): DoubleArray {
        val scale = 256 * activity.resources.displayMetrics.density * 2.0.pow(cameraPosition.zoom.toDouble())
        val s = sin(p.latitude * PI / 180)
        return doubleArrayOf((p.longitude + 180) / 360 * scale, (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * scale)
    }

    private companion object {
        var lastId = 0
    }
}
