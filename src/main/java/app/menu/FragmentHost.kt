package app.menu

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Shows the fragment as the activity's content with the intent's extras as its arguments; a
 * recreated activity keeps the fragment it had.
 */
fun AppCompatActivity.showHostedFragment(savedInstanceState: Bundle?, create: () -> Fragment) {
    if (savedInstanceState != null) return
    val fragment = create()
    fragment.arguments = intent.extras ?: Bundle()
    supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
}
