/*
 * Snapshot of app version, device, OS and state flags; tags and properties stay reassignable after
 * construction.
 */
package app.profiler

internal data class SystemState(
    val versionName: String,
    val versionCode: Long,
    val buildUuid: String?,
    val device: String,

    val deviceId: String,
    val vendor: String,
    val osVersion: String,
    var tags: List<*> = listOf<Any>(),

    val isInBackground: Boolean,
    val isRooted: Boolean,
    var properties: Map<*, *>
)
