/*
 * Bundles a raw sample file with context, tag, tag limit and optional duration.
 */
package app.profiler

import android.content.Context
import java.io.File

internal data class ProfilerResult(
    val appContext: Context,
    val rawSample: File,
    val tag: String,
    val tagLimit: Int,
    val eventDuration: Long?
)
