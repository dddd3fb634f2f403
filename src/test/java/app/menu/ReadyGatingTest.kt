/*
 * Robolectric tests that BaseFragment and ReadyDialogFragment build their view and dialog only for
 * a ready host. A plain AppCompatActivity host gets both and the fragment is disposed on destroy,
 * while a HostActivity reporting not ready gets neither and the fragment is never disposed.
 */
package app.menu

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.app.R

/**
 * A host that always reports not ready.
 */
class NotReadyActivity : AppCompatActivity(), HostActivity {
    override fun isReady() = false
}

class ProbeFragment : BaseFragment() {
    /**
     * Set by onDispose, so the tests can see whether disposal ran.
     */
    var disposed = false
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context)

    override fun onDispose() {
        disposed = true
    }
}

class ProbeDialog : ReadyDialogFragment() {
    /**
     * Builds a plain titled dialog, so whether it shows depends only on the gating.
     */
    override fun buildDialog(savedInstanceState: Bundle?) = Dialog(requireContext()).apply { setTitle("probe") }
}

@RunWith(RobolectricTestRunner::class)
class ReadyGatingTest {
    private fun show(activity: FragmentActivity): Pair<ProbeFragment, ProbeDialog> {
        activity.setTheme(R.style.AppTheme)
        val fragment = ProbeFragment()
        val dialog = ProbeDialog()
        // commitNow and showNow run synchronously, so the assertions see the outcome at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        dialog.showNow(activity.supportFragmentManager, "probe")
        return fragment to dialog
    }

    @Test
    fun readyHostGetsViewsAndDialogs() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val (fragment, dialog) = show(controller.get())
        // A ready host gets the fragment's view created, and the dialog shows.
        assertNotNull(fragment.view)
        assertTrue(dialog.dialog!!.isShowing)
        controller.destroy()
        assertTrue(fragment.disposed)
    }

    @Test
    fun hostNotReadyGetsNoViewAndNoDialog() {
        val controller = Robolectric.buildActivity(NotReadyActivity::class.java).setup()
        val (fragment, dialog) = show(controller.get())
        assertNull(fragment.view)
        // A dialog object may exist, but it must not be showing.
        assertEquals(null, dialog.dialog?.takeIf { it.isShowing })
        controller.destroy()
        // A fragment whose view was never created is not disposed when the activity is destroyed.
        assertFalse(fragment.disposed)
    }
}
