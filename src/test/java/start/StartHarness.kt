/*
 * Builds an explicit intent for the named activity, with values typed by an optional ":d", ":i" or
 * ":b" key suffix. It runs the activity to resumed, then alternates real sleeps with main-looper
 * idling so results posted from other threads arrive. The decor view is walked for visible texts
 * and then laid out at a fixed 1080 by 1920 pixels. NATIVE graphics mode makes the draw into the
 * bitmap produce real pixels.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The host's part of a start: starts -Dstart.activity (default the launcher) with the extras of
 * -Dstart.extras ("key=text,key:d=1.5,key:i=3,key:b=true"), runs the main looper, prints the
 * texts the window shows and saves a PNG of it in target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHarness {
    @Test
    fun start() {
        // A missing or blank property falls back to MainActivity. Class.forName throws for an
        // unknown name, and the unchecked cast only fails later if the class is not an Activity.
        val name = System.getProperty("start.activity")?.takeIf { it.isNotBlank() } ?: "yo.activity.MainActivity"
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<out Activity>
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
        // An empty property splits into one empty entry, which the filter drops along with any
        // entry lacking '='. Values cannot contain commas, and the split at the first '=' lets
        // them contain '='.
        System.getProperty("start.extras").orEmpty().split(',').filter { it.contains('=') }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when (key.substringAfter(':', "")) {
                "d" -> intent.putExtra(key.substringBefore(':'), value.toDouble())
                "i" -> intent.putExtra(key.substringBefore(':'), value.toInt())
                "b" -> intent.putExtra(key.substringBefore(':'), value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Background loads post their results to the main looper: give them a moment.
        repeat(20) {
            // The sleep gives other threads real time, and idleFor then advances the looper clock
            // by 100 ms. Twenty rounds give about one second of wall time and two seconds of
            // looper time.
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val root = activity.window.decorView
        println("== $name")
        printTexts(root)
        // Measured and laid out explicitly so the bitmap size matches the view bounds, whatever
        // size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and a later run for the same activity
        // overwrites the file.
        val file = File("target/screens/${type.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen saved to $file")
    }

    /**
     * Depth-first. A view that is not VISIBLE is skipped together with its whole subtree, and only
     * non-blank TextView texts are printed.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
