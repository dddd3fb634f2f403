/*
 * Shows the station selected in the activity-scoped StationsViewModel as a single TextView: its
 * coordinates to four decimals, then a second line when the view model reports it locked. With no
 * selected station the text is empty.
 */
package details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.menu.BaseFragment
import i18n.Strings
import stationmodel.StationsViewModel
import java.util.Locale

/** The selected station's details, from the activity's stations view model. */
class StationDetailsFragment : BaseFragment() {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(requireActivity()).get(StationsViewModel::class.java)
        val station = viewModel.selectedStation
        val text = if (station == null) "" else buildString {
            // Locale.US keeps a dot as the decimal separator: 55.75582, 37.6173 becomes "55.7558,
            // 37.6173".
            append(String.format(Locale.US, "%.4f, %.4f", station.latitude, station.longitude))
            if (viewModel.isLocked(station)) append("\n").append(Strings.get("Available with Unlimited"))
        }
        return TextView(requireContext()).apply { this.text = text }
    }
}
