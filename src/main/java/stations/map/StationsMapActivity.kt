package stations.map

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity
import app.menu.showHostedFragment

/** Hosts the stations map; the intent's extras (`extra_lat`, `extra_long`) are its arguments. */
class StationsMapActivity : AppCompatActivity(), HostActivity {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHostedFragment(savedInstanceState) { StationsMapFragment() }
    }

    override fun isReady(): Boolean = true
}
