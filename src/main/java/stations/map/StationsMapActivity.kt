package stations.map

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity

/** Hosts the stations map; the intent's extras (`extra_lat`, `extra_long`) are its arguments. */
class StationsMapActivity : AppCompatActivity(), HostActivity {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = StationsMapFragment()
            fragment.arguments = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        }
    }

    override fun isReady(): Boolean = true
}
