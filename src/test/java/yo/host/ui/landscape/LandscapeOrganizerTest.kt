/*
 * Robolectric tests of LandscapeOrganizerActivity on a tall narrow screen. With that screen size
 * the category rows are laid out, so findViewHolderForAdapterPosition finds them. The helpers
 * click and idle, run toolbar menu items by id, and take started-for-result intents while skipping
 * permission requests; answer feeds results back. Tests follow load errors, binding, sharing,
 * surprises, cards, turning a photo into an own landscape through the sky eraser and editor, the
 * rewarded-video gate, camera, gallery, storage permissions and recreation. Each test starts with
 * an empty FileProvider cache and ends with the ad flags off and local landscapes removed from the
 * collection.
 */
package yo.host.ui.landscape

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import editor.EditorIntents
import organizer.LandscapeOrganizerViewModel
import rewards.RewardedAds
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.landscape.card.LandscapeCardDialogActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.skyeraser.activity.SkyEraserActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class LandscapeOrganizerTest {
    /**
     * The action of permission request intents, which nextStarted skips.
     */
    private val PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read fresh on each access: the landscape currently bound to "#home".
     */
    private val bound get() = YoModel.landscapeManager.findLandscapeIdForLocationId("#home")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun clearFileProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    @After
    fun reset() {
        // RewardedAds flags and the landscape collection are global, so tests that change them
        // would otherwise affect later tests.
        RewardedAds.available = false
        RewardedAds.rewards = false
        LandscapeInfoCollection.getAll().filter { LandscapeInfo.isLocal(it.id) }.forEach { LandscapeInfoCollection.remove(it.id) }
    }

    /**
     * Opens the organizer for "#home", optionally on one landscape, and idles so the initial load
     * completes.
     */
    private fun start(landscapeId: String? = null): ActivityController<LandscapeOrganizerActivity> =
        Robolectric.buildActivity(LandscapeOrganizerActivity::class.java, LandscapeOrganizerActivity.createIntent(app, "#home", landscapeId))
            .setup().also { idle() }

    private fun LandscapeOrganizerActivity.categories() = findViewById<RecyclerView>(R.id.categories_list)!!
    /**
     * The !! throws when the row is not laid out, so tests depend on the tall screen qualifier.
     */
    private fun LandscapeOrganizerActivity.row(index: Int) = categories().findViewHolderForAdapterPosition(index)!!.itemView
    private fun LandscapeOrganizerActivity.item(category: Int, index: Int) =
        row(category).findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(index)!!.itemView
    private fun LandscapeOrganizerActivity.click(view: View) = view.performClick().also { idle() }
    private fun LandscapeOrganizerActivity.menuAction(id: Int) =
        findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0).also { idle() }
    /**
     * Recursive, so it skips any number of permission requests. It returns the first other intent
     * started for result, or null.
     */
    private fun LandscapeOrganizerActivity.nextStarted(): ShadowActivity.IntentForResult? =
        shadowOf(this).nextStartedActivityForResult?.let { if (it.intent.action == PERMISSIONS) nextStarted() else it }
    /**
     * receiveResult delivers the result to whatever requested it with this intent; the idle then
     * lets the handling finish.
     */
    private fun LandscapeOrganizerActivity.answer(intent: Intent, code: Int, data: Intent?) =
        shadowOf(this).receiveResult(intent, code, data).also { idle() }
    private fun LandscapeOrganizerActivity.fragment() =
        supportFragmentManager.findFragmentById(android.R.id.content) as LandscapeOrganizerFragment

    /**
     * The repository writes the bytes as the landscape photo and returns the new landscape's id.
     */
    private fun ownLandscape(name: String) = YoModel.landscapeDiskRepository.create("jpeg".byteInputStream(), name).id

    /**
     * Each call rewrites the same cache file and returns its file uri.
     */
    private fun photo() = Uri.fromFile(File(app.cacheDir, "p.jpg").apply { writeText("jpeg") })

    private fun editorResult(mode: String, id: String) = Intent().putExtra("mode", mode).putExtra("landscapeId", id)

    @Test
    fun showsCategoriesAndRetriesAfterLoadError() {
        // A plain file where the landscapes directory would go makes the load fail, so the retry
        // button shows. Deleting it lets the retry succeed.
        val blocker = File(app.filesDir, "landscapes").apply { writeText("x") }
        val activity = start().get()
        val retry = activity.findViewById<View>(R.id.loading_retry)!!
        assertEquals(View.VISIBLE, retry.visibility)
        blocker.delete()
        activity.click(retry)
        assertEquals(View.GONE, retry.visibility)
        // native, author, create, random, banner (free licence), filler, footer
        assertEquals(7, activity.categories().adapter!!.itemCount)
        assertEquals("Create high quality landscapes", activity.row(1).findViewById<TextView>(R.id.link).text.toString())
        activity.click(activity.row(1).findViewById(R.id.link))
        // The author row's link starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun tapSelectsAndBindsLandscape() {
        val activity = start().get()
        // At open, the first native landscape (Village, the bound one) carries the mark.
        assertEquals(View.VISIBLE, activity.item(0, 0).findViewById<View>(R.id.selected_mark).visibility)
        // Tapping native item 2 binds Mountains, moves the mark and shows its name in the text
        // view.
        activity.click(activity.item(0, 2))
        assertEquals("native.mountains", bound)
        assertEquals(View.VISIBLE, activity.item(0, 2).findViewById<View>(R.id.selected_mark).visibility)
        assertEquals(View.GONE, activity.item(0, 0).findViewById<View>(R.id.selected_mark).visibility)
        assertEquals("Mountains", activity.findViewById<TextView>(R.id.text)!!.text.toString())
        // Row 3 is the random row; a tap there binds some landscape other than the current one.
        activity.click(activity.row(3))
        assertFalse(bound == "native.mountains")
    }

    @Test
    fun menuSharesAndPicksSurprise() {
        val activity = start().get()
        // Menu id 16 starts a chooser whose wrapped intent carries text beginning with the bound
        // landscape's name.
        activity.menuAction(16)
        val share = activity.nextStarted()!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Village "))
        // Menu id 2 opens a list. Row 1 sets the surprise for Village, and a fresh MainActivity
        // then shows it beside the name.
        activity.menuAction(2)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("fireworks", YoModel.landscapeManager.findSurprise("native.village")!!.id)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Village 🎆", main.findViewById<TextView>(R.id.landscape_name)!!.text.toString())
    }

    @Test
    fun cardSelectsItsLandscape() {
        // Opening on native.city binds it, so native item 3, City, is the selected one.
        val activity = start("native.city").get()
        // opened on a landscape binds it; a tap on the selected one opens its card
        assertEquals("native.city", bound)
        activity.click(activity.item(0, 3))
        val started = activity.nextStarted()!!
        assertEquals(LandscapeCardActivity::class.java.name, started.intent.component!!.className)
        val card = Robolectric.buildActivity(LandscapeCardActivity::class.java, started.intent).setup().get()
        assertEquals("City", card.findViewById<TextView>(R.id.card_name)!!.text.toString())
        card.findViewById<View>(R.id.card_select)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(card).resultCode)
        // Rebinds Village so the check below proves the card's result is what binds City again.
        YoModel.landscapeManager.setLandscapeIdForLocationId("#home", "native.village")
        activity.answer(started.intent, Activity.RESULT_OK, shadowOf(card).resultIntent)
        assertEquals("native.city", bound)
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h2000dp")
    fun largeScreenCardIsADialog() {
        val activity = start().get()
        activity.click(activity.item(0, 0))
        assertEquals(LandscapeCardDialogActivity::class.java.name, activity.nextStarted()!!.intent.component!!.className)
    }

    /** Runs the started sky eraser or editor, the stand-in the manifest resolves it to, and presses Done. */
    private fun LandscapeOrganizerActivity.doneInEditor(started: ShadowActivity.IntentForResult) {
        // Also asserts that the manifest resolves the intent to SkyEraserActivity. There must be
        // exactly one "Done" view, and the editor's result is fed back through answer.
        val editor = activity(started.intent, SkyEraserActivity::class.java)
        val buttons = ArrayList<View>().also { editor.window.decorView.findViewsWithText(it, "Done", View.FIND_VIEWS_WITH_TEXT) }
        buttons.single().performClick()
        answer(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    }

    private fun <T : Activity> activity(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // A copy with the class set explicitly, so the editor activity runs with the same extras.
        return Robolectric.buildActivity(type, Intent(intent).setClass(app, type)).setup().get()
    }

    private fun LandscapeOrganizerActivity.pickPhoto() {
        // create_photo in row 2 starts ACTION_GET_CONTENT, which is answered with the cache photo.
        click(row(2).findViewById(R.id.create_photo))
        val picker = nextStarted()!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        answer(picker.intent, Activity.RESULT_OK, Intent().setData(photo()))
    }

    private fun LandscapeOrganizerActivity.ownTitles() =
        (0 until row(1).findViewById<RecyclerView>(R.id.list).adapter!!.itemCount).map { item(1, it).findViewById<TextView>(R.id.item_title).text.toString() }

    @Test
    fun photoBecomesOwnLandscapeThroughSkyEraserAndEditor() {
        val activity = start().get()
        activity.pickPhoto()
        val eraser = activity.nextStarted()!!
        // The sky eraser intent is limited to this app's package.
        assertEquals(app.packageName, eraser.intent.`package`)
        // The new landscape's id is passed before editing ends, and Done then binds it.
        val id = eraser.intent.getStringExtra("landscapeId")!!
        activity.doneInEditor(eraser)
        assertEquals(id, bound)
        assertEquals(View.VISIBLE, activity.item(1, 0).findViewById<View>(R.id.selected_mark).visibility)
        // still there when the organizer is opened again; Edit then Done keeps it
        val again = start().get()
        assertEquals(listOf("My landscape 1"), again.ownTitles())
        // MENU_EDIT opens the editor on the own landscape, and Done there keeps one entry with the
        // same title.
        again.menuAction(LandscapeOrganizerViewModel.MENU_EDIT)
        again.doneInEditor(again.nextStarted()!!)
        assertEquals(listOf("My landscape 1"), again.ownTitles())
        assertEquals(View.VISIBLE, again.item(1, 0).findViewById<View>(R.id.selected_mark).visibility)
        // an editor result naming no landscape of the user changes nothing
        again.fragment().onActivityResult(7, Activity.RESULT_OK, editorResult("edit_landscape", "file:///nowhere"))
        assertEquals("Landscape not found", ShadowToast.getTextOfLatestToast())
        assertEquals(id, bound)
    }

    @Test
    fun ownLandscapeNamesDoNotRepeatAfterARemoval() {
        ownLandscape("My landscape 1")
        ownLandscape("My landscape 2")
        val activity = start().get()
        activity.item(1, 0).performLongClick()
        // Long press options: item 1 plus the positive button removes "My landscape 1". The next
        // photo is then named "My landscape 3", so no earlier number is reused.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        activity.pickPhoto()
        activity.doneInEditor(activity.nextStarted()!!)
        assertEquals(listOf("My landscape 2", "My landscape 3"), activity.ownTitles())
    }

    @Test
    fun rewardVideoMustBeWatchedBeforePhotoIsUsed() {
        // With rewarded ads available, a video gates the photo. openPhoto = true makes the
        // organizer start the picker on its own.
        RewardedAds.available = true
        val intent = LandscapeOrganizerActivity.createIntent(app, "#home", null, openPhoto = true)
        val activity = Robolectric.buildActivity(LandscapeOrganizerActivity::class.java, intent).setup().get()
        idle()
        val picker = activity.nextStarted()!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // a cancelled pick asks for no video
        activity.answer(picker.intent, Activity.RESULT_CANCELED, null)
        assertNull(ShadowToast.getTextOfLatestToast())
        activity.pickPhoto()
        // With rewards false, the pick only shows the toast and starts nothing.
        assertEquals("Watch the video to the end to create a landscape", ShadowToast.getTextOfLatestToast())
        assertNull(activity.nextStarted())
        // With rewards true, the same pick goes on to the sky eraser's new-photo action.
        RewardedAds.rewards = true
        activity.click(activity.row(2).findViewById(R.id.create_photo))
        activity.answer(activity.nextStarted()!!.intent, Activity.RESULT_OK, Intent().setData(photo()))
        assertEquals("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO", activity.nextStarted()!!.intent.action)
    }

    @Test
    fun cameraAndGalleryAndMissingSkyEraser() {
        val activity = start().get()
        // The gallery button starts ACTION_PICK; cancelling it starts nothing further.
        activity.click(activity.row(2).findViewById(R.id.create_gallery))
        val gallery = activity.nextStarted()!!
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        activity.answer(gallery.intent, Activity.RESULT_CANCELED, null)
        assertNull(activity.nextStarted())
        // create_landscape opens a chooser whose row 0 starts the camera.
        activity.click(activity.findViewById(R.id.create_landscape)!!)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        val camera = activity.nextStarted()!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a file at the camera's output name under filesDir/photos, as a capture would.
        File(File(app.filesDir, "photos"), output.lastPathSegment!!).writeText("jpeg")
        shadowOf(app).checkActivities(true)
        // With activity checking on and SkyEraserActivity removed, starting the sky eraser fails.
        shadowOf(app.packageManager).removeActivity(ComponentName(app, SkyEraserActivity::class.java))
        activity.answer(camera.intent, Activity.RESULT_OK, null)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Feature is missing", shadowOf(dialog).message.toString())
        // the photo kept for the sky eraser goes with the failed start
        assertEquals(0, File(app.filesDir, "landscapes").listFiles()!!.size)
    }

    @Test
    fun storagePermissionDeniedThenGrantedOnRetry() {
        // Set to 28 so the camera needs the storage permission at runtime.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        val activity = start().get()
        activity.click(activity.row(2).findViewById(R.id.create_camera))
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // -1 is PackageManager.PERMISSION_DENIED. A denial starts nothing and shows an explanation
        // dialog.
        activity.fragment().onRequestPermissionsResult(124, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertNull(activity.nextStarted())
        assertEquals("Storage access is needed to save the photo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // After the grant, the positive button asks again; the granted result (0) then starts the
        // camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.fragment().onRequestPermissionsResult(124, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, activity.nextStarted()!!.intent.action)
    }

    @Test
    fun galleryPermissionGrantedInSettingsRunsThePick() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        val activity = start().get()
        activity.click(activity.row(2).findViewById(R.id.create_gallery))
        // A denial that may be asked again offers a retry; once asking is refused, the settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        activity.fragment().onRequestPermissionsResult(123, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals("Retry", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false)
        activity.fragment().onRequestPermissionsResult(123, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.nextStarted()!!.intent.action)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Coming back from the settings with the permissions now granted runs the pick that was
        // waiting.
        activity.fragment().onActivityResult(18, Activity.RESULT_CANCELED, null)
        assertEquals(Intent.ACTION_PICK, activity.nextStarted()!!.intent.action)
    }

    @Test
    fun optionsEditAndRemoveOwnLandscape() {
        val mine = ownLandscape("Mine")
        val other = ownLandscape("Other")
        // Binding the own landscape makes the share send a content uri of its photo instead of
        // text.
        YoModel.landscapeManager.setLandscapeIdForLocationId("#home", mine)
        val activity = start().get()
        activity.menuAction(16)
        val send = activity.nextStarted()!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        // Long press options: item 0 starts EditorIntents.ACTION_EDIT in edit_landscape mode.
        activity.item(1, 0).performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        idle()
        val editor = activity.nextStarted()!!
        assertEquals(EditorIntents.ACTION_EDIT, editor.intent.action)
        assertEquals("edit_landscape", editor.intent.getStringExtra("mode"))
        activity.item(1, 0).performLongClick()
        // Item 1 plus the positive button removes the bound landscape, so it leaves the collection
        // and the disk. The binding falls back to native.village and one own landscape remains.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(LandscapeInfoCollection.getOrNull(mine))
        assertNull(YoModel.landscapeDiskRepository.photoFile(mine))
        assertEquals("native.village", bound)
        assertEquals(1, activity.row(1).findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }

    @Test
    fun stateSurvivesRecreationAndBackLeavesEditMode() {
        ownLandscape("Mine")
        val controller = start("native.seaside")
        // Starts a camera request that will still be pending across the recreation.
        controller.get().click(controller.get().row(2).findViewById(R.id.create_camera))
        val camera = controller.get().nextStarted()!!
        // The first view in row 1's actions container turns on edit mode, which shows item_action
        // on own items.
        controller.get().click(controller.get().row(1).findViewById<View>(R.id.actions_container).let { (it as android.view.ViewGroup).getChildAt(0) })
        // Recreation must keep the Seaside selection, edit mode and the pending camera request.
        controller.recreate()
        idle()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.item(0, 1).findViewById<View>(R.id.selected_mark).visibility)
        assertEquals(View.VISIBLE, activity.item(1, 0).findViewById<View>(R.id.item_action).visibility)
        // The first back press only leaves edit mode.
        activity.onBackPressed()
        idle()
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.item(1, 0).findViewById<View>(R.id.item_action).visibility)
        File(File(app.filesDir, "photos"), camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).writeText("jpeg")
        // The camera result for the request made before recreation still leads to the sky eraser.
        activity.fragment().onActivityResult(2, Activity.RESULT_OK, null)
        idle()
        assertEquals("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO", activity.nextStarted()!!.intent.action)
        // With edit mode off, back finishes the organizer.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
