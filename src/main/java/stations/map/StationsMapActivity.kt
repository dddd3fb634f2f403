package stations.map

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity
import app.menu.showHostedFragment
import stations.R

/**
 * Hosts the stations map in its own layout, whose context has the activity's theme; the intent's
 * extras (`extra_lat`, `extra_long`) are its arguments.
 */
class StationsMapActivity : AppCompatActivity(), HostActivity {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stations_map_activity)
        showHostedFragment(savedInstanceState, R.id.stations_map_container) { StationsMapFragment() }
    }

    override fun isReady(): Boolean = true
}
