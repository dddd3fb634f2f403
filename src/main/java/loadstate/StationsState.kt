/*
 * Station list load state; isSuccess needs only no loading and no error, even with null data.
 */
package loadstate

import stationmodel.Station

data class StationsState(
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
    val data: List<Station>? = null,
) {
    val isSuccess: Boolean
        get() = !isLoading && !hasError
}
