/*
 * Shows one landscape's card, chosen by the landscape id extra, and returns that id as the result
 * when Select is pressed. A missing id, or one unknown to LandscapeInfoCollection, closes the
 * activity at once. Built-in landscapes show their art and user landscapes their photo, decoded
 * within the screen size; any other id shows no preview.
 */
package yo.host.ui.landscape.card

import android.content.Intent
import androidutil.BitmapLoader
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.menu.HostActivity
import i18n.Strings
import organizer.LandscapeOrganizerViewModel
import organizerres.LayoutIds
import organizerres.ViewIds
import thumbnails.ThumbnailLoader
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/** The card of the landscape named in the extras: its name, its preview and a Select button. */
open class LandscapeCardActivity : AppCompatActivity(), HostActivity {
    override fun isReady() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.cardActivity)
        val id = intent.getStringExtra(LandscapeOrganizerViewModel.EXTRA_LANDSCAPE_ID)
        val info = LandscapeInfoCollection.getOrNull(id)
        // finish() returns Unit, so this return ends onCreate with nothing bound and no result
        // set.
        if (id == null || info == null) return finish()
        title = info.name
        findViewById<TextView>(ViewIds.cardName).text = info.name
        val preview = findViewById<ImageView>(ViewIds.cardPreview)
        val art = ThumbnailLoader.artOf(id)
        // The photo is decoded on the main thread, bounded by the screen's pixel size; a missing
        // photo leaves the preview empty.
        if (art != null) preview.setImageResource(art)
        else YoModel.landscapeDiskRepository.photoFile(id)?.let { preview.setImageBitmap(resources.displayMetrics.let { m -> BitmapLoader.decodeFile(it.path, m.widthPixels, m.heightPixels) }) }
        findViewById<Button>(ViewIds.cardSelect).apply {
            text = Strings.get("Select")
            setOnClickListener {
                // The id goes back under the same extra key it arrived with.
                setResult(RESULT_OK, Intent().putExtra(LandscapeOrganizerViewModel.EXTRA_LANDSCAPE_ID, id))
                finish()
            }
        }
    }
}

/** The same card as a dialog, for large screens. */
class LandscapeCardDialogActivity : LandscapeCardActivity()
