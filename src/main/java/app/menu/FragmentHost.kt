package app.menu

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Shows the fragment in [containerId] (by default the activity's content) with the intent's extras
 * as its arguments; a recreated activity keeps the fragment it had.
 */
fun AppCompatActivity.showHostedFragment(savedInstanceState: Bundle?, containerId: Int = android.R.id.content, create: () -> Fragment) {
    if (savedInstanceState != null) return
    val fragment = create()
    fragment.arguments = intent.extras ?: Bundle()
    supportFragmentManager.beginTransaction().replace(containerId, fragment).commitNow()
}
