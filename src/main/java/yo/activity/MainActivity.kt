/*
 * Launcher activity that hosts MainFragment in main_container. On a fresh start it adds the
 * fragment, starts the app-update check, and passes the launch intent to billing, referrer
 * tracking and the fragment. Later intents go to billing and the fragment only. Back presses are
 * checked against the fragment's back stack controller first.
 */
package yo.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity
import dj.MainFragment
import yo.host.Host
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * The launcher: shows the main screen.
 */
class MainActivity : AppCompatActivity(), HostActivity {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // After recreation the fragment manager restores the fragment, so this setup runs only on
        // a fresh start.
        if (savedInstanceState == null) {
            // commitNow makes the fragment findable at once, which the mainFragment lookups just
            // below depend on.
            supportFragmentManager.beginTransaction().replace(R.id.main_container, MainFragment()).commitNow()
            Host.getInstance().startAppUpdate(this)
            YoModel.billingModel.manager.onNewIntent(intent)
            mainFragment.mainController.analyticsTracker.trackReferrer(intent)
            mainFragment.handleIntent(intent)
        }
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent.
        setIntent(intent)
        intent?.let {
            // The payment screen returns to the app through a new intent.
            YoModel.billingModel.manager.onNewIntent(it)
            mainFragment.handleIntent(it)
        }
    }

    /** Back goes through the location history first; only with none left does it leave. */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (mainFragment.mainController.backStackController.canGoBack()) return
            // The callback disables itself so the dispatcher's own onBackPressed reaches the next
            // handler or finishes the activity, then re-enables for the next press.
            isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            isEnabled = true
        }
    }

    override fun isReady(): Boolean = true

    /**
     * The cast is unchecked and throws if main_container holds no MainFragment, so use this only
     * after onCreate has added it.
     */
    val mainFragment: MainFragment
        get() = supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
}
