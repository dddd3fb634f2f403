// Stand-in for the map library's LatLng (no map service can run here).
package maps

data class LatLng(val latitude: Double, val longitude: Double)
