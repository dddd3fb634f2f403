/*
 * Supplies a device id kept in a text file under the app's files directory, plus an app token and
 * a mapping id read from string resources. getDeviceId caches the id in a volatile field and
 * builds it under a lock, so the file work is skipped once a call has returned.
 */
package app.device.util

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.res.Resources
import app.profiler.ProfilerSettings
import java.io.IOException
import java.util.UUID

internal object DeviceIdentity {
    @Volatile
    private var cachedDeviceId: String? = null

    /**
     * Preference order: a non-blank id in device_id.txt, then the legacy preferences value, then a
     * new random UUID. The file is written before the legacy entry is removed, so a failed write
     * leaves the old value for the next call.
     */
    private fun readOrCreateDeviceId(context: Context): String {
        val preferences = context.getSharedPreferences("tracer", MODE_PRIVATE)
        val legacyDeviceId = preferences.getString("device_id", null)
        // Used when the directory or file cannot be prepared or written; nothing is persisted
        // then.
        val fallback = legacyDeviceId ?: "00000000-0000-0000-0000-000000000000"

        val storageDir = try {
            context.filesDir.resolve("tracer").ensureDirectory()
        } catch (exception: IOException) {
            return fallback
        }

        val deviceIdFile = storageDir.resolve("device_id.txt")
        val storedDeviceId = if (deviceIdFile.exists()) {
            try {
                // A blank file counts as missing and is overwritten below.
                deviceIdFile.readText().trim().takeIf { it.isNotEmpty() }
            } catch (exception: IOException) {
                null
            }
        } else {
            null
        }
        if (storedDeviceId != null) {
            return storedDeviceId
        }

        // not found, creating one
        val newDeviceId = legacyDeviceId ?: UUID.randomUUID().toString()
        try {
            deviceIdFile.writeText(newDeviceId)
        } catch (exception: IOException) {
            return fallback
        }

        if (legacyDeviceId != null) {
            preferences.edit().remove("device_id").apply()
        }

        return newDeviceId
    }

    fun getAppToken(context: Context): String? {
        // A custom app key in the current profiler settings takes priority over the resource.
        ProfilerSettings.getCurrent().customAppKey?.let {
            return it
        }
        val appToken = try {
            context.getStringResource("tracer_app_token", context.packageName)
        } catch (e: Resources.NotFoundException) {
            throw IllegalStateException(
                "Could not find Tracer's appToken. Is Tracer plugin configured properly?",
                e
            )
        }
        return when (appToken) {
            "0000000000000000000000000000000000000000000" -> null
            else -> appToken
        }
    }

    fun getDeviceId(context: Context): String {
        cachedDeviceId?.let { return it }
        return synchronized(this) {
            // Checked again under the lock, so a thread that waited reuses the id built by the
            // first thread instead of creating another.
            cachedDeviceId?.let { return it }
            readOrCreateDeviceId(context.applicationContext).also { cachedDeviceId = it }
        }
    }

    fun getMappingUuid(context: Context): String? {
        val mappingId = try {
            context.getStringResource("tracer_mapping_uuid", context.packageName)
        } catch (e: Resources.NotFoundException) {
            throw IllegalStateException(
                "Could not find build UUID. Is Tracer plugin configured properly?",
                e
            )
        }
        return when (mappingId) {
            "00000000-0000-0000-0000-000000000000" -> null
            else -> mappingId
        }
    }
}
