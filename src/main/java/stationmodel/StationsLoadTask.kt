/*
 * Parsing and filtering run on a new thread. The outcome, success or failure, is posted back
 * through threadController. Bad JSON or a missing required field ends the task with an RsError
 * whose id is "stations_load".
 */
package stationmodel

import maps.LatLng
import org.json.JSONObject
import rs.lib.mp.RsError
import rs.lib.mp.task.Task2
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Reads the stations data off the main thread and keeps those within [RADIUS_KM] of the point,
 * nearest first; finishes on the main thread.
 */
class StationsLoadTask(private val point: LatLng, private val source: () -> String) : Task2() {
    var stations: List<Station> = emptyList()
        private set

    override fun doStart() {
        Thread {
            val result = runCatching { readNear() }
            threadController.post {
                // A task that has already finished, for example through cancel, ignores the late
                // result.
                if (isFinished) return@post
                result.fold(
                    { stations = it; done() },
                    { errorFinish(RsError("stations_load", it.message, it)) },
                )
            }
        }.start()
    }

    private fun readNear(): List<Station> {
        // id, name, code, latitude and longitude are required and throw when missing. A missing
        // subtitle becomes an empty string, and a missing paid flag becomes false.
        val array = JSONObject(source()).getJSONArray("stations")
        // Each station is paired with its distance, kept if within the radius, sorted by distance,
        // then unpaired.
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            Station(
                o.getString("id"), o.getString("name"), o.getString("code"), o.optString("subtitle"),
                o.getDouble("latitude"), o.getDouble("longitude"), o.optBoolean("paid"),
            )
        }.map { it to distanceKm(it) }.filter { it.second <= RADIUS_KM }.sortedBy { it.second }.map { it.first }
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km. For example, one degree of
     * latitude along a meridian gives 6371 × 0.017453 ≈ 111.2 km.
     */
    private fun distanceKm(s: Station): Double {
        val r = Math.PI / 180
        val dLat = (s.latitude - point.latitude) * r
        val dLon = (s.longitude - point.longitude) * r
        val a = sin(dLat / 2).let { it * it } +
            cos(point.latitude * r) * cos(s.latitude * r) * sin(dLon / 2).let { it * it }
        return 2 * 6371.0 * asin(sqrt(a))
    }

    companion object {
        /**
         * The limit is inclusive: a station exactly 100 km away is kept.
         */
        const val RADIUS_KM = 100.0
    }
}
