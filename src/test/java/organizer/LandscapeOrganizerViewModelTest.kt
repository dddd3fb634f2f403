/*
 * Runs LandscapeOrganizerViewModel without an activity. The started helper parses a DataMap into
 * params, starts the model and idles the main looper so posted loads finish. Tests cover the
 * default params, unknown and own-on-disk landscape ids, the random item, editor and sky eraser
 * endings that must discard a newly created landscape, and lookups of editor modes by id.
 * FileProvider's static cache is emptied before each test so that roots resolved earlier do not
 * carry over.
 */
package organizer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import data.DataMap
import editor.EditorIntents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import results.ResultCodes
import sky.eraser.EnumIds
import sky.eraser.SkyEraserId
import uistate.ActivityResult
import uistate.LandscapeAction
import yo.lib.mp.model.YoModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LandscapeOrganizerViewModelTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun clearFileProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    /**
     * An empty map gives the defaults: the selected location and its bound landscape.
     */
    private fun started(map: DataMap = DataMap()) = LandscapeOrganizerViewModel().also {
        it.start(LandscapeOrganizerViewModel.parseParams(map), null)
        idle()
    }

    @Test
    fun paramsDefaultToSelectedLocationAndItsLandscape() {
        val vm = started()
        assertEquals(YoModel.locationManager.selectedId, vm.params.locationId)
        assertEquals("native.village", vm.params.landscapeId)
        assertFalse(vm.params.isSelectMode)
        // a deep link to a landscape the app does not know leaves the binding alone
        assertEquals("native.village", started(DataMap().put("landscapeId", "native.atlantis")).params.landscapeId)
        assertEquals("native.village", YoModel.landscapeManager.findLandscapeIdForLocationId(vm.params.locationId))
        // an own landscape on disk, before the collection is loaded, is marked and bound
        val own = YoModel.landscapeDiskRepository.create("photo".byteInputStream(), "Mine").id
        val opened = started(DataMap().put("landscapeId", own))
        // Exactly one item across all categories is selected (single throws otherwise), and it is
        // the own landscape.
        assertEquals(own, opened.categories.value!!.flatMap { it.items }.single { it.selected }.landscapeId)
        assertEquals(own, YoModel.landscapeManager.findLandscapeIdForLocationId(vm.params.locationId))
    }

    @Test
    fun randomNeverPicksTheCurrentLandscape() {
        val vm = started()
        // The first item of the "random" category. Ten clicks make a chance repeat of the current
        // landscape very likely to show if the exclusion were missing.
        val random = vm.categories.value!!.first { it.id == "random" }.items[0]
        repeat(10) {
            val before = vm.params.landscapeId
            vm.onItemClick(0, random)
            assertNotEquals(before, vm.params.landscapeId)
            assertEquals(vm.params.landscapeId, YoModel.landscapeManager.findLandscapeIdForLocationId(vm.params.locationId))
        }
    }

    @Test
    fun skyEraserThatMakesNothingDropsTheNewLandscape() {
        val vm = started()
        val actions = ArrayList<LandscapeAction>()
        // Every action the model emits is kept, so the last one gives the id of the landscape just
        // created.
        vm.onAction = { actions.add(it) }
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "p.jpg").apply { writeText("jpeg") }
        // Three endings that make nothing, each receiving the new id: a cancelled result for
        // request 9, a "crop" result, which names no known mode, and an "open_new_photo" result
        // naming some other landscape.
        val results = listOf<(String) -> Unit>(
            { vm.onActivityResult(ActivityResult(9, ResultCodes.CANCELED)) },
            { vm.onEditorResult(9, EditorIntents.parseResult(Intent().putExtra("mode", "crop").putExtra("landscapeId", it))) },
            { vm.onEditorResult(9, EditorIntents.parseResult(Intent().putExtra("mode", "open_new_photo").putExtra("landscapeId", "file:///nowhere"))) },
        )
        for (result in results) {
            // An OK result for request 4 with a photo uri creates a landscape folder and emits an
            // action carrying its id.
            vm.onActivityResult(ActivityResult(4, ResultCodes.OK).apply { data = Uri.fromFile(photo).toString() })
            idle()
            val id = actions.last().params!!.getString("landscapeId")!!
            assertTrue(YoModel.landscapeDiskRepository.folderOf(id)!!.isDirectory)
            result(id)
            // Each ending must delete that folder and leave params on the landscape bound before,
            // native.village.
            assertFalse(YoModel.landscapeDiskRepository.folderOf(id)!!.exists())
            assertEquals("native.village", vm.params.landscapeId)
        }
    }

    @Test
    fun editorModesById() {
        assertEquals(SkyEraserId.EDIT_LANDSCAPE, EnumIds.findById("edit_landscape"))
        // "crop" is not a known id, so findById throws. parseResult then sets neither flag for it.
        assertTrue(runCatching { EnumIds.findById("crop") }.isFailure)
        val unknown = EditorIntents.parseResult(Intent().putExtra("mode", "crop").putExtra("landscapeId", "x"))
        assertFalse(unknown.newLandscape || unknown.landscapeUpdated)
        // open_new_photo counts as a new landscape even without a landscape id.
        assertTrue(EditorIntents.parseResult(Intent().putExtra("mode", "open_new_photo")).newLandscape)
    }
}
