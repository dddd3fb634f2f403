/*
 * A station record, plus the result map built from a chosen station. The map keys are the extra
 * names the caller reads; subtitle and isPaid are left out.
 */
package stationmodel

data class Station(
    val id: String,
    val name: String,
    val code: String,
    val subtitle: String,
    val latitude: Double,
    val longitude: Double,
    val isPaid: Boolean,
)

/** The chosen station, handed back to the caller as result extras. */
class StationResult(private val station: Station) {
    fun toMap(): Map<String, Any?> = mapOf(
        "extra_station_id" to station.id,
        "extra_station_name" to station.name,
        "extra_station_code" to station.code,
        "extra_station_lat" to station.latitude,
        "extra_station_long" to station.longitude,
    )
}
