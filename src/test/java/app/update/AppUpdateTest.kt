/*
 * Robolectric tests of the in-app update flows picked by BuildFlags.store. They cover the Google
 * Play flow ending in a logged error at app start, the RuStore prompt shown only when the store
 * has a newer version, and the statuses RustoreAppUpdate passes to its receiver.
 */
package app.update

import android.os.Looper
import appupdate.AppUpdateController
import config.BuildFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import yo.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    /**
     * The store flag and the RuStore manager's version codes are static, so each test restores
     * them.
     */
    @After
    fun reset() {
        BuildFlags.store = BuildFlags.STORE_RUSTORE
        RuStoreAppUpdateManager.storeVersionCode = 0
        RuStoreAppUpdateManager.installedUpdate = 0
    }

    /**
     * Runs queued main-looper work, so the update checks started by setup finish before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun playFlowAtAppStartEndsInErrorWithoutPlayStore() {
        BuildFlags.store = BuildFlags.STORE_GOOGLE
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // The failure is only logged, and no dialog appears.
        assertTrue(ShadowLog.getLogsForTag("App").any { it.msg == "App update info failed: rs.lib.mp.RsError: Error" })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun appStartPromptsOnlyForNewerRustoreVersion() {
        // With storeVersionCode at 0, app start shows no prompt.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // With store version 2, the next app start shows a prompt.
        RuStoreAppUpdateManager.storeVersionCode = 2
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing)
    }

    @Test
    fun rustoreStatusesReachReceiverAndAbortSends20() {
        RuStoreAppUpdateManager.storeVersionCode = 2
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val update = RustoreAppUpdate()
        val statuses = mutableListOf<Int>()
        update.receiver = AppUpdateController.StatusReceiver { statuses.add(it) }
        val flow = update.createFlow()
        flow.start()
        val info = flow.info!!
        // With store version 2 the flow reports availability 2; after completeInstall it reports
        // 1.
        assertEquals(2, info.updateAvailability())
        update.startUpdate(info, 0, activity, 1)
        update.abortUpdate()
        // The receiver gets 2 and 11 from startUpdate, then 20 from abortUpdate, in that order.
        assertEquals(listOf(2, 11, 20), statuses)

        update.completeInstall()
        val after = update.createFlow()
        after.start()
        assertEquals(1, after.info!!.updateAvailability())
        // After completeInstall, update type 1 is no longer allowed.
        assertFalse(after.info!!.isUpdateTypeAllowed(1))
    }
}
