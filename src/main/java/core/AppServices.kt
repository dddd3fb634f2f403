package core

import android.app.Application
import android.content.Context

/**
 * Holds the application, set once by the Application class at start.
 */
object AppServices {
    @JvmStatic
    val instance: AppServices
        get() = this
    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun getApplication(): Application = checkNotNull(application) { "App not started" }

    fun context(): Context = getApplication()

    @JvmStatic
    fun getContext(): Context = getApplication()

    /** The text of a raw resource shipped with the app. */
    fun readRawText(id: Int): String = getContext().resources.openRawResource(id).bufferedReader().use { it.readText() }
}
