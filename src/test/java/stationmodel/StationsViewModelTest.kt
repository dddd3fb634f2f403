/*
 * Exercises StationsViewModel without a view. load sets latitude and longitude args, registers
 * listeners that append string events, calls onStart and then onMapSetup, and waits until the
 * stations state stops loading. The checks cover nearest-first results, an empty success far from
 * every station, an error when the data source throws, and the exact order of selection, sheet,
 * action and result events.
 */
package stationmodel

import args.ArgsMap
import config.Features
import loadstate.StationsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stations.map.waitFor
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class StationsViewModelTest {
    /**
     * A new instance per test, so events collects only the calls made inside one test, across all
     * of its loads.
     */
    private val events = ArrayList<String>()

    private fun load(lat: Double, long: Double, vm: StationsViewModel = StationsViewModel()): StationsState {
        vm.setArgs(ArgsMap(mapOf("extra_lat" to lat, "extra_long" to long)))
        vm.setOnStationSelectedListener { s, selected -> events.add("${s.code} $selected") }
        vm.setOnSheetVisibilityListener { events.add("sheet $it") }
        vm.setOnActivityAction { events.add("action") }
        vm.setOnResultListener { events.add("result ${it!!.toMap()["extra_station_code"]}") }
        vm.onStart()
        vm.onMapSetup()
        // waitFor, defined with StationsMapActivityTest, polls while idling the main looper and
        // throws after five seconds.
        waitFor { vm.stations.value?.isLoading == false }
        return vm.stations.value!!
    }

    @Test
    fun stationsNearThePointNearestFirstOrNone() {
        assertEquals(listOf("EGLC", "EGLL", "EGKK"), load(51.5085, -0.1257).data!!.map { it.code })
        val none = load(0.0, 0.0)
        // Far from every station, the load still succeeds, with an empty list rather than an
        // error.
        assertTrue(none.isSuccess && none.data!!.isEmpty())
    }

    @Test
    fun failedDataFileGivesError() {
        // The constructor lambda supplies the station data. Throwing from it must end the load
        // with hasError set, not a crash.
        assertTrue(load(51.5, -0.1, StationsViewModel { throw IOException("unreadable") }).hasError)
    }

    @Test
    fun selectionMapTapAndPaidStation() {
        val vm = StationsViewModel()
        // Destructures the three nearest stations, nearest first.
        val (city, airport, paid) = load(51.5085, -0.1257, vm).data!!
        vm.selectStation(city.id)
        vm.selectStation(airport.id)
        vm.onMapClick()
        assertNull(vm.selectedStation)
        vm.select(paid)
        vm.select(city)
        // Selecting shows the sheet, and switching stations first deselects the old one. A map tap
        // deselects and hides the sheet, so selectedStation is null. The third station fires an
        // action instead of a result, and selecting the city returns its code.
        assertEquals(listOf("EGLC true", "sheet true", "EGLC false", "EGLL true", "sheet true",
            "EGLL false", "sheet false", "action", "result EGLC"), events)
        Features.paidStationsEnabled = false
        // With paid stations disabled, that station returns a result like any other. The finally
        // block restores the global flag.
        try { vm.select(paid) } finally { Features.paidStationsEnabled = true }
        assertEquals("result EGKK", events.last())
    }
}
