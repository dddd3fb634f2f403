/*
 * Robolectric tests of the profiler pieces. They cover the ConditionSet binary round trip and how
 * it reads a stream written without a tag limit, matching conditions by start event and
 * probability, ProfilerSettings falling back to defaults and taking Builder values, AnrWatchdog
 * reporting one stall, and DeviceIdentity moving a stored device id from preferences into a file.
 */
package app.profiler

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.device.util.DeviceIdentity
import app.device.util.HangDetectorStatistics
import mb.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ProfilerTest {
    /**
     * Conditions that differ only in tag, probability and start event; the tests expect
     * probability 0 to fail and 100 to pass.
     */
    private fun condition(tag: String, probability: Long, start: String = "start") =
        Condition(tag, 3, probability, start, "event", 100)

    @Test
    fun conditionSetReadsBackWhatItWrote() {
        val bytes = ByteArrayOutputStream()
        // Reading back what was written must give an equal Condition, so Condition compares by
        // value.
        ConditionSet.write(DataOutputStream(bytes), ConditionSet(listOf(condition("a", 100))))
        val read = ConditionSet.read(DataInputStream(ByteArrayInputStream(bytes.toByteArray())))
        assertEquals(condition("a", 100), read.findCondition("start"))
    }

    @Test
    fun otherVersionsReadNoTagLimit() {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).run {
            // Writes a header int 2, a count of 1, then one condition's fields with no tag limit;
            // reading it must give tagLimit -1.
            writeInt(2); writeInt(1); writeUTF("a"); writeLong(100); writeUTF("start"); writeUTF("event"); writeLong(100)
        }
        val read = ConditionSet.read(DataInputStream(ByteArrayInputStream(bytes.toByteArray())))
        assertEquals(-1, read.findCondition("start")!!.tagLimit)
    }

    @Test
    fun findConditionTakesTheFirstThatPassesItsProbability() {
        // "never" fails at probability 0 and "other" starts on "x", so "always" is the first match
        // for "start".
        val set = ConditionSet(listOf(condition("never", 0), condition("other", 100, "x"), condition("always", 100)))
        assertEquals("always", set.findCondition("start")!!.tag)
        // No condition starts on "none".
        assertNull(set.findCondition("none"))
    }

    @Test
    fun settingsFallBackToDefaultHosts() {
        // A config that overrides nothing makes getCurrent fill every field from defaults.
        ConfigRegistry.getConfigs()[DeviceUtils.getApplication()] = object : ProfilerConfig {}
        val settings = ProfilerSettings.getCurrent()
        assertEquals("https://profiler.example", settings.host)
        assertNull(settings.customAppKey)
        assertEquals(false, settings.enabled)
        // Once a ProfilerSettings object is itself the registered config, getCurrent returns that
        // same object.
        ConfigRegistry.getConfigs()[DeviceUtils.getApplication()] = settings
        assertSame(settings, ProfilerSettings.getCurrent())
        // A key and the enabled flag set on the Builder reach the settings and the app token.
        ConfigRegistry.getConfigs()[DeviceUtils.getApplication()] =
            ProfilerSettings.Builder().apply { customAppKey = Provider { "key" }; enabled = true }.build()
        assertEquals("key", DeviceIdentity.getAppToken(RuntimeEnvironment.getApplication()))
        assertTrue(ProfilerSettings.getCurrent().enabled)
    }

    @Test
    fun watchdogStartedByTheAppReportsAStallOnce() {
        val watchdog = AnrWatchdog::class.java
        // The watchdog is already running when the test starts, which shows that starting the app
        // started it.
        assertTrue(ReflectionHelpers.getStaticField<Boolean>(watchdog, "running"))
        // Earlier tests' apps share the watchdog object: start it afresh on this test's looper.
        ReflectionHelpers.setStaticField(watchdog, "running", false)
        ReflectionHelpers.setStaticField(watchdog, "anrReported", false)
        AnrWatchdog.start()
        val reported = HangDetectorStatistics.anrCount
        // Idling the main looper for 200 ms keeps its ticks current, so a check afterwards finds
        // no stall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // check is called off the main thread and joined before the count is read.
        thread { AnrWatchdog.check() }.join()
        assertEquals(reported, HangDetectorStatistics.anrCount)
        // The main thread stalls: its ticks stop while the clock goes on.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        thread { AnrWatchdog.check() }.join()
        // A second check after the stall adds no report, so the count rises by exactly one.
        thread { AnrWatchdog.check() }.join()
        assertEquals(reported + 1, HangDetectorStatistics.anrCount)
    }

    @Test
    fun deviceIdentityKeepsTheLegacyIdAndReadsUnsetTokens() {
        val context = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the value is stored before getDeviceId reads it.
        context.getSharedPreferences("tracer", Context.MODE_PRIVATE).edit().putString("device_id", "legacy").commit()
        assertEquals("legacy", DeviceIdentity.getDeviceId(context))
        // getDeviceId copies the stored id into tracer/device_id.txt and removes the preference
        // key.
        assertEquals("legacy", context.filesDir.resolve("tracer/device_id.txt").readText())
        assertNull(context.getSharedPreferences("tracer", Context.MODE_PRIVATE).getString("device_id", null))
        // Tokens that were never set read as null.
        assertNull(DeviceIdentity.getAppToken(context))
        assertNull(DeviceIdentity.getMappingUuid(context))
    }
}
