package yo.lib.mp.model.location

/**
 * A location and the weather providers and station chosen for it.
 */
class LocationInfo(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    private val stationInfo: String?,
    val providers: Map<String, String>,
    val landscapeId: String?,
    val hasRadar: Boolean
) {
    fun getStationInfo(): String? = stationInfo
}
