// Stand-in for the analytics and crash-reporting service, which cannot be reached here: it
// writes each event, user property, crash key and exception to the log and keeps the events of
// this process for reading back.
package analytics

import android.util.Log

object AnalyticsService {
    private const val TAG = "Analytics"
    val events = ArrayList<Pair<String, Map<String, String>?>>()
    val userProperties = HashMap<String, String?>()

    fun logEvent(name: String, properties: Map<String, String>?) {
        events.add(name to properties?.toMap())
        Log.i(TAG, "event $name $properties")
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
        Log.i(TAG, "user property $name=$value")
    }

    fun setCrashKey(key: String, value: String) {
        Log.i(TAG, "crash key $key=$value")
    }

    fun recordException(e: Throwable) {
        Log.w(TAG, "exception", e)
    }
}
