package yo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity
import dj.MainFragment
import yo.host.Host
import yo.app.R

/**
 * The launcher: shows the main screen.
 */
class MainActivity : AppCompatActivity(), HostActivity {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.main_container, MainFragment()).commitNow()
            Host.getInstance().startAppUpdate(this)
        }
    }

    override fun isReady(): Boolean = true

    val mainFragment: MainFragment
        get() = supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
}
