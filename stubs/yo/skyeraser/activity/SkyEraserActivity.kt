// Stand-in for the app's sky eraser and landscape editor, an image editor that would outgrow all
// its callers: it shows the photo it was given with Done and Cancel. Done returns RESULT_OK with
// the mode and landscape id it was started with; Cancel or back returns RESULT_CANCELED.
package yo.skyeraser.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import editor.EditorIntents
import i18n.Strings

class SkyEraserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photo = ImageView(this)
        intent.data?.let { uri -> contentResolver.openInputStream(uri)?.use { photo.setImageBitmap(BitmapFactory.decodeStream(it)) } }
        val done = Button(this).apply {
            text = Strings.get("Done")
            setOnClickListener {
                setResult(RESULT_OK, Intent()
                    .putExtra(EditorIntents.EXTRA_MODE, intent.getStringExtra(EditorIntents.EXTRA_MODE))
                    .putExtra(EditorIntents.EXTRA_LANDSCAPE_ID, intent.getStringExtra(EditorIntents.EXTRA_LANDSCAPE_ID)))
                finish()
            }
        }
        val cancel = Button(this).apply {
            text = Strings.get("Cancel")
            setOnClickListener { finish() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(photo, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(LinearLayout(this@SkyEraserActivity).apply { addView(cancel); addView(done) })
        })
    }
}
