/*
 * Drives the landscape organizer: it loads the user's own landscapes from the disk repository in a
 * main-thread post, builds the category list around them, keeps one selected landscape bound to
 * the launch location, and reports to the view through observable values, signals and nullable
 * callbacks. start must run before anything reads params. A new landscape goes from a photo
 * through createFromPhoto to the sky eraser and back into onEditorResult, which adds it or,
 * through dropPendingNew, deletes its files; dispose makes any queued load or create do nothing.
 */
package organizer

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import core.AppServices
import data.DataMap
import editor.EditorIntents
import errorreport.ErrorReporter
import hostui.PhotoRequest
import i18n.Strings
import launch.LaunchParams
import logging.Logger
import permissions.Permission
import permissions.PermissionCallback
import photo.PhotoFiles
import results.ResultCodes
import rewards.RewardController
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal
import rs.lib.mp.task.ThreadController
import sky.eraser.SkyEraserId
import sky.eraser.SkyEraserResult
import uistate.ActivityResult
import uistate.DialogOption
import uistate.DialogState
import uistate.ItemLoadingState
import uistate.LandscapeAction
import uistate.LoadingItemState
import uistate.LoadingState
import uistate.PermissionRequest
import uistate.ToastMessage
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeIds
import java.io.FileNotFoundException
import kotlin.random.Random

/**
 * The landscape organizer's logic: the categories, the landscape selected for the location, the
 * user's own landscapes and the flows that create, edit, share and remove them.
 */
class LandscapeOrganizerViewModel : ViewModel() {
    /**
     * Built by buildCategories and null until a load succeeds; category swaps publish a new list,
     * but select and onConfirmYes change item lists and flags in place.
     */
    val categories = ObservableValue<List<CategoryViewItem>?>(null)
    @JvmField
    val actionBarVisible = ObservableValue(true)
    @JvmField
    val currentSectionState = ObservableValue<CurrentSectionState?>(null)
    /**
     * Built from the launch's openPhoto and whether the create showcase is still unseen;
     * onShowcaseDismissed sets both to false.
     */
    val createSectionState = ObservableValue<CreateSectionState?>(null)
    val menuChange = Signal()
    @JvmField
    val onItemStateChange = Signal()
    @JvmField
    val onTitleChange = Signal()
    @JvmField
    val onStoragePermissionDialog = Signal()
    @JvmField
    val onOptionsDialog = Signal()
    @JvmField
    val onCreateLandscape = Signal()

    /**
     * View callbacks: each is invoked with ?.invoke and all twelve are cleared by onDestroyView,
     * so events after that reach no one.
     */
    @JvmField
    var onReload: (() -> Unit)? = null
    @JvmField
    var onCategoryStateChange: ((CategoryState) -> Unit)? = null
    @JvmField
    var onPermissionRequest: ((PermissionRequest) -> Unit)? = null
    @JvmField
    var onAction: ((LandscapeAction) -> Unit)? = null
    @JvmField
    var onPhotoRequest: ((PhotoRequest) -> Unit)? = null
    var onLoadingStateChange: ((LoadingState) -> Unit)? = null
    var onToast: ((ToastMessage) -> Unit)? = null
    var onScrollToCategory: ((Int) -> Unit)? = null
    var onItemScroll: ((ItemScrollState) -> Unit)? = null
    var onLandscapeDialog: ((LandscapeDialogState) -> Unit)? = null
    var onConfirmDialog: ((DialogState) -> Unit)? = null
    var onLoadingItemState: ((ItemLoadingState) -> Unit)? = null

    /**
     * Set by start; reading it earlier throws because it is lateinit.
     */
    lateinit var params: LaunchParams
        private set
    private var selectedId: String? = null
    private var editMode = false
    /**
     * A landscape made from a photo that the sky eraser has not yet kept; it is saved with the
     * state so a later result can still delete it.
     */
    private var pendingNewId: String? = null
    private var pendingRemoveId: String? = null
    /**
     * The long-pressed landscape, remembered because the options dialog only answers with an
     * option id.
     */
    private var optionsTargetId: String? = null
    private var photoRequest: PhotoRequest? = null
    /**
     * True while a createFromPhoto post is queued; onProgressCancel and dispose clear it so that
     * post returns at once.
     */
    private var creating = false
    /**
     * Bumped by each load and by dispose; a queued load runs only if it is still the latest, e.g.
     * two quick retries queue 3 and 4, and the post for 3 finds 4 and returns.
     */
    private var loadGeneration = 0
    /**
     * The action withStorage is holding back and the request it asked with, for runAfterPermission
     * or a result with code 18.
     */
    private var afterPermission: (() -> Unit)? = null
    private var afterPermissionRequest: PermissionRequest? = null
    private val repository get() = YoModel.landscapeDiskRepository
    private val context get() = AppServices.getContext()
    private val prefs get() = context.getSharedPreferences("organizer", 0)

    /**
     * The two requests differ only in code and message; either one's callback runs whatever action
     * withStorage left pending.
     */
    val readStorageRequest = PermissionRequest(123, arrayOf(Permission.STORAGE),
        "Storage access is needed to read your photos.", PermissionCallback { runAfterPermission() })
    val readWriteRequest = PermissionRequest(124, arrayOf(Permission.STORAGE),
        "Storage access is needed to save the photo.", PermissionCallback { runAfterPermission() })

    /** Shows the categories; restoreState, when given, brings back what saveState kept. */
    fun start(params: LaunchParams, restoreState: DataMap?) {
        this.params = params
        // A landscape id that is neither built in nor own on disk (a stale deep link) leaves the location's binding.
        selectedId = restoreState?.getString(KEY_SELECTED) ?: params.landscapeId?.takeIf { LandscapeInfoCollection.getOrNull(it) != null || repository.photoFile(it) != null }
            ?: YoModel.landscapeManager.findLandscapeIdForLocationId(params.locationId)
        params.landscapeId = selectedId
        // The landscape the organizer is opened on is bound, as a tap on it would.
        selectedId?.let { if (it != YoModel.landscapeManager.findLandscapeIdForLocationId(params.locationId)) YoModel.landscapeManager.setLandscapeIdForLocationId(params.locationId, it) }
        editMode = restoreState?.getBoolean(KEY_EDIT) ?: false
        pendingNewId = restoreState?.getString(KEY_NEW) ?: pendingNewId
        createSectionState.value = CreateSectionState(params.openPhoto, !prefs.getBoolean(KEY_SHOWCASE, false))
        load()
        // The photo picker opens only on a fresh start, not again after a restore.
        if (params.openPhoto && restoreState == null) onCreateFromPhoto()
    }

    fun saveState(state: DataMap) {
        state.put(KEY_SELECTED, selectedId).put(KEY_EDIT, editMode).put(KEY_NEW, pendingNewId)
    }

    fun retry() = load()

    /**
     * Shows progress, then loads in a later main-thread post; a failure logs, shows the error
     * state and, for a SecurityException, also dispatches the storage permission dialog with code
     * 18, the code onActivityResult rechecks.
     */
    private fun load() {
        val generation = ++loadGeneration
        onLoadingItemState?.invoke(ItemLoadingState(LoadingItemState.PROGRESS))
        ThreadController.main.post {
            if (generation != loadGeneration) return@post
            val own = try {
                repository.loadAll()
            } catch (e: Exception) {
                Logger.error(e)
                if (e is SecurityException) onStoragePermissionDialog.dispatch(18)
                onLoadingItemState?.invoke(ItemLoadingState(LoadingItemState.ERROR))
                return@post
            }
            // The list is set before onReload so the view reads the new one, and updateSection and
            // scrollToSelected look the selection up in it.
            categories.value = buildCategories(own)
            onReload?.invoke()
            onLoadingItemState?.invoke(ItemLoadingState(LoadingItemState.DEFAULT))
            updateSection()
            scrollToSelected()
        }
    }

    private fun buildCategories(own: List<LandscapeInfo>): List<CategoryViewItem> {
        // Order on screen: built-in, own, create, random, a banner only for free users with ads,
        // and the filler last.
        val list = ArrayList<CategoryViewItem>()
        list.add(CategoryViewItem(NATIVE, "Built-in landscapes", NativeLandscapeIds.IDS.map { item(NATIVE, it) }.toMutableList()).apply { rows = 0 })
        list.add(authorCategory(own.map { item(AUTHOR, it.id) }.toMutableList()))
        list.add(CategoryViewItem(CREATE, "Create a landscape"))
        // The random entry uses RANDOM as its landscape id, so selection lookups skip this
        // category.
        list.add(CategoryViewItem(RANDOM, "Random landscape", mutableListOf(LandscapeViewItem(RANDOM, RANDOM, Strings.get("Random")))))
        if (YoModel.licenseManager.isFree && YoModel.isAdsAvailable) list.add(CategoryViewItem(BANNER, ""))
        list.add(CategoryViewItem(FILLER, "").apply { isFiller = true })
        return list
    }

    /**
     * Rebuilt whenever the own list changes; hasActions follows whether there are items and
     * isEditMode copies the current edit mode.
     */
    private fun authorCategory(items: MutableList<LandscapeViewItem>) = CategoryViewItem(AUTHOR, "My landscapes", items).apply {
        hasLink = true
        hasActions = items.isNotEmpty()
        if (items.isEmpty()) editMode = false
        isEditMode = editMode
    }

    /**
     * The title falls back to the id when the info collection has no entry; selected is fixed from
     * selectedId at build time.
     */
    private fun item(categoryId: String, id: String) =
        LandscapeViewItem(categoryId, id, LandscapeInfoCollection.getOrNull(id)?.name ?: id).apply {
            selected = id == selectedId
            showTitle = true
        }

    private fun findCategory(id: String) = categories.value?.firstOrNull { it.id == id }

    /**
     * Publishes a new list with the category of the same id swapped in, then tells the view;
     * itemIndex stays -1 when no item is named.
     */
    private fun replaceCategory(category: CategoryViewItem, itemIndex: Int = -1) {
        categories.value = categories.value?.map { if (it.id == category.id) category else it }
        onCategoryStateChange?.invoke(CategoryState(category.id, true, itemIndex = itemIndex))
    }

    private fun findSelectedItem(): LandscapeViewItem? =
        categories.value?.filter { it.id != RANDOM }?.flatMap { it.items }?.firstOrNull { it.landscapeId == selectedId }

    private fun scrollToSelected() {
        for (category in categories.value ?: return) {
            if (category.id == RANDOM) continue
            val index = category.items.indexOfFirst { it.landscapeId == selectedId }
            if (index >= 0) {
                onItemScroll?.invoke(ItemScrollState(category.id, index))
                return
            }
        }
    }

    /** Marks the landscape selected and binds it to the location. */
    private fun select(id: String) {
        selectedId = id
        params.landscapeId = id
        // Flags are changed in place and an event goes out only where one flipped: moving from A
        // to B sends two, A off and B on.
        for (category in categories.value ?: emptyList()) {
            if (category.id == RANDOM) continue
            category.items.forEachIndexed { i, item ->
                val selected = item.landscapeId == id
                if (item.selected != selected) {
                    item.selected = selected
                    onItemStateChange.dispatch(ItemState(category.id, i, item, true))
                }
            }
        }
        // The location binding is written on every select, even when the id is unchanged.
        YoModel.landscapeManager.setLandscapeIdForLocationId(params.locationId, id)
        updateSection()
    }

    /**
     * Builds the section menu for the selection: share always, surprise when the info has a
     * manifest, edit and remove only for local ids, info last; the title falls back to
     * "Landscapes" for an id with no info.
     */
    private fun updateSection() {
        val id = selectedId ?: return
        val info = LandscapeInfoCollection.getOrNull(id)
        val items = ArrayList<SectionMenuItem>()
        items.add(SectionMenuItem(MENU_SHARE, Strings.get("Share"), true))
        if (info?.hasManifest == true) items.add(SectionMenuItem(MENU_SURPRISE, Strings.get("Surprise"), true))
        if (LandscapeInfo.isLocal(id)) {
            items.add(SectionMenuItem(MENU_EDIT, Strings.get("Edit"), false))
            items.add(SectionMenuItem(MENU_REMOVE, Strings.get("Remove"), false))
        }
        items.add(SectionMenuItem(MENU_INFO, Strings.get("Info"), false))
        val menu = SectionMenu(items)
        currentSectionState.value = CurrentSectionState(menu, findSelectedItem())
        menuChange.dispatch(menu)
        onTitleChange.dispatch(info?.name ?: Strings.get("Landscapes"))
    }

    fun onItemClick(position: Int, item: LandscapeViewItem) {
        // Random picks among built-in and own ids other than the current one, e.g. 3 built-in and
        // 1 own with a built-in selected leaves 3 candidates.
        if (item.categoryId == RANDOM) {
            val ids = (NativeLandscapeIds.IDS.toList() + (findCategory(AUTHOR)?.items?.map { it.landscapeId } ?: emptyList()))
                .filter { it != selectedId }
            if (ids.isEmpty()) return
            select(ids[Random.nextInt(ids.size)])
            scrollToSelected()
            return
        }
        // A tap on the selected item opens its card instead of reselecting it.
        if (item.landscapeId == selectedId) {
            openCard(item.landscapeId)
            return
        }
        select(item.landscapeId)
    }

    fun onItemLongClick(position: Int, item: LandscapeViewItem): Boolean {
        // Only own landscapes have options; true consumes the long press.
        if (item.categoryId != AUTHOR) return false
        onItemAction(item)
        return true
    }

    /** The user's own landscape's options: edit, remove. */
    fun onItemAction(item: LandscapeViewItem) {
        optionsTargetId = item.landscapeId
        onOptionsDialog.dispatch(DialogState(true).apply {
            options = arrayOf(DialogOption(MENU_EDIT, Strings.get("Edit")), DialogOption(MENU_REMOVE, Strings.get("Remove")))
        })
    }

    fun onOptionSelected(id: Int) {
        runMenuAction(id, optionsTargetId ?: return)
    }

    fun onMenuAction(actionId: Int) {
        runMenuAction(actionId, selectedId ?: return)
    }

    fun onToolbarItemSelected(id: Int) = onMenuAction(id)

    fun onToolbarAction() {
        openCard(selectedId ?: return)
    }

    private fun runMenuAction(actionId: Int, id: String) {
        when (actionId) {
            MENU_INFO -> openCard(id)
            MENU_EDIT -> {
                // An own landscape without a photo file only toasts; otherwise action 7 carries
                // the photo's content uri and editor params for editing.
                val photo = repository.photoFile(id) ?: return toast(Strings.get("Error"))
                onAction?.invoke(LandscapeAction(7, PhotoFiles.uriForFile(context, photo).toString(), editorParams(SkyEraserId.EDIT_LANDSCAPE, id)))
            }
            MENU_REMOVE -> {
                // Kept until onConfirmYes takes it.
                pendingRemoveId = id
                onConfirmDialog?.invoke(DialogState(true).apply { message = Strings.get("Remove landscape?") })
            }
        }
    }

    private fun editorParams(mode: SkyEraserId, id: String) =
        DataMap().put(EditorIntents.EXTRA_MODE, mode.id).put(EditorIntents.EXTRA_LANDSCAPE_ID, id)

    private fun openCard(id: String) {
        // Action 16 opens the landscape's card with its id under EXTRA_LANDSCAPE_ID, the key
        // onLandscapeCardResult reads back.
        onAction?.invoke(LandscapeAction(16, params = DataMap().put(EXTRA_LANDSCAPE_ID, id)))
    }

    fun onSurpriseItemSelected(id: String) {
        val landscapeId = selectedId ?: return
        val item = YoModel.landscapeManager.setSurprise(landscapeId, id) ?: return
        toast(Strings.get(item.label) + " " + item.emoji)
    }

    /** Removes the landscape the confirm dialog asked about; its files go with its item. */
    fun onConfirmYes() {
        val id = pendingRemoveId ?: return
        // Cleared first so a repeated yes finds nothing to do.
        pendingRemoveId = null
        val author = findCategory(AUTHOR) ?: return
        val index = author.items.indexOfFirst { it.landscapeId == id }
        if (index < 0) return
        // The info goes before the item, then the view is told the index is removed.
        LandscapeInfoCollection.remove(id)
        val item = author.items.removeAt(index)
        onItemStateChange.dispatch(ItemState(AUTHOR, index, item, false, removed = true))
        if (author.items.isEmpty()) replaceCategory(authorCategory(author.items))
        // Removing the selected landscape falls back to the default built-in one.
        if (id == selectedId) select(NativeLandscapeIds.DEFAULT)
    }

    fun onCategoryEdit() = setEditMode(true)

    fun onCategoryEditDone() = setEditMode(false)

    private fun setEditMode(on: Boolean) {
        editMode = on
        val author = findCategory(AUTHOR) ?: return
        // A copy is published so observers see a new category; editMode is stored even when the
        // category is missing.
        replaceCategory(author.copy().apply { isEditMode = on })
    }

    /** Leaves edit mode first; true when the press was used. */
    fun onBackPressed(): Boolean {
        if (!editMode) return false
        onCategoryEditDone()
        return true
    }

    fun onCategoryHeaderClick(category: CategoryViewItem) {
        // Scrolls by the index in the full list; nothing is sent while categories is null, and an
        // unknown category sends -1.
        onScrollToCategory?.invoke(categories.value?.indexOfFirst { it.id == category.id } ?: return)
    }

    fun onLinkClick() {
        onAction?.invoke(LandscapeAction(10, "https://" + YoModel.rootDomain + "/landscapes"))
    }

    fun onCreateButtonClick() {
        onCreateLandscape.dispatch(CreateLandscapeEvent(DialogState(true)))
    }

    /**
     * Camera is action 2, gallery action 4; the gallery's result returns through onActivityResult
     * with code 4.
     */
    fun onCreateFromCamera() = withStorage(readWriteRequest) { onAction?.invoke(LandscapeAction(2)) }

    fun onCreateFromGallery() = withStorage(readStorageRequest) { onAction?.invoke(LandscapeAction(4)) }

    fun onCreateFromPhoto() {
        val request = PhotoRequest()
        // Kept so onPhotoPicked can read the uri the picker writes into it.
        photoRequest = request
        onPhotoRequest?.invoke(request)
    }

    /** Storage permission is asked for only where the system still needs it (before Android 10). */
    private fun withStorage(request: PermissionRequest, action: () -> Unit) {
        // From API 29 the action runs at once; before that the write permission is checked, and if
        // missing the action waits with its request while the view asks.
        val granted = Build.VERSION.SDK_INT >= 29 ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (granted) return action()
        afterPermission = action
        afterPermissionRequest = request
        onPermissionRequest?.invoke(request)
    }

    private fun runAfterPermission() {
        val action = afterPermission ?: return
        // Cleared before running so a second callback does nothing.
        afterPermission = null
        action()
    }

    fun onShowcaseDismissed() {
        prefs.edit().putBoolean(KEY_SHOWCASE, true).apply()
        createSectionState.value = CreateSectionState(false, false)
    }

    fun onPhotoTaken(uri: String) = createFromPhoto(Uri.parse(uri))

    /**
     * The request is dropped either way; a photo is used only when the picker reported OK and set
     * a uri.
     */
    fun onPhotoPicked(isOk: Boolean) {
        val uri = photoRequest?.uri
        photoRequest = null
        if (isOk && uri != null) createFromPhoto(Uri.parse(uri))
    }

    /** The reward video closed: the picked photo is used only if it was watched to the end. */
    fun onRewardDismissed() {
        // A consumed reward continues as a successful pick with the stored uri; otherwise the
        // stored request is dropped.
        if (RewardController.consumeReward()) onPhotoPicked(true)
        else {
            photoRequest = null
            toast(Strings.get("Watch the video to the end to create a landscape"))
        }
    }

    /** Keeps the photo as a new landscape of the user and opens it in the sky eraser. */
    private fun createFromPhoto(uri: Uri) {
        creating = true
        // Progress is cancelable: onProgressCancel clears creating, and the queued work below then
        // returns.
        onLoadingStateChange?.invoke(LoadingState(true).apply { cancelable = true })
        ThreadController.main.post {
            if (!creating) return@post
            creating = false
            val info = try {
                // A null stream is turned into FileNotFoundException so one catch covers every
                // failure.
                val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
                repository.create(input, nextOwnName())
            } catch (e: Exception) {
                ErrorReporter.report(e)
                onLoadingStateChange?.invoke(LoadingState(false))
                return@post toast(Strings.get("Error"))
            }
            // Recorded before the editor starts so a cancelled or failed edit can delete the
            // files.
            pendingNewId = info.id
            val photo = checkNotNull(repository.photoFile(info.id))
            // Action 9 starts the sky eraser; the progress stays up until onActionHandled sees
            // this code.
            onAction?.invoke(LandscapeAction(9, PhotoFiles.uriForFile(context, photo).toString(), editorParams(SkyEraserId.OPEN_NEW_PHOTO, info.id)))
        }
    }

    /** "My landscape N", N after the highest number in use, so names don't repeat after a removal. */
    private fun nextOwnName(): String {
        val prefix = Strings.get("My landscape") + " "
        // Titles without the prefix count as 0, e.g. "My landscape 2", "My landscape 5" and
        // "Beach" give 5 and the name "My landscape 6"; no own landscapes gives 1.
        val highest = findCategory(AUTHOR)?.items?.maxOfOrNull { it.title.substringAfter(prefix, "").toIntOrNull() ?: 0 } ?: 0
        return prefix + (highest + 1)
    }

    fun onProgressCancel() {
        // Only the queued post is stopped; nothing has been written yet if it has not run.
        creating = false
        onLoadingStateChange?.invoke(LoadingState(false))
    }

    fun onActionHandled(action: LandscapeAction) {
        // Hides the progress once the sky eraser launch for a new photo has been handed off.
        if (action.requestCode == 9) onLoadingStateChange?.invoke(LoadingState(false))
    }

    fun onActivityResult(result: ActivityResult) {
        val ok = result.resultCode == ResultCodes.OK
        when (result.requestCode) {
            // Code 4 is the gallery pick; OK with data creates a landscape, anything else is only
            // logged.
            4 -> if (ok && result.data != null) createFromPhoto(Uri.parse(result.data)) else Logger.log(TAG, "gallery: nothing picked")
            // A sky eraser that did not return OK leaves its new photo to be deleted.
            9 -> if (!ok) dropPendingNew()
            18 -> {
                // Code 18 rechecks storage through withStorage, which runs the held action if now
                // granted or asks again.
                val action = afterPermission ?: return
                withStorage(afterPermissionRequest ?: return, action)
            }
        }
    }

    /** The photo kept for a sky eraser that made nothing of it goes. */
    private fun dropPendingNew() {
        val id = pendingNewId ?: return
        pendingNewId = null
        repository.delete(id)
    }

    /**
     * Adds the landscape the sky eraser made, or refreshes the one the editor updated, and selects
     * it; a result that says neither changes nothing, and an unknown id is reported. A new
     * landscape that is not added is dropped.
     */
    fun onEditorResult(requestCode: Int, result: SkyEraserResult) {
        if (!result.newLandscape && !result.landscapeUpdated) return dropPendingNew()
        val id = result.landscapeId
        // An id with no photo on disk is reported, and any pending new photo is deleted.
        if (id == null || repository.photoFile(id) == null) {
            dropPendingNew()
            ErrorReporter.report(IllegalStateException("Editor result for unknown landscape $id"))
            return toast(Strings.get("Landscape not found"))
        }
        // A kept new landscape is no longer pending, so a later drop leaves it.
        if (id == pendingNewId) pendingNewId = null
        // The own list is reloaded from disk to include the new or changed landscape.
        val own = repository.loadAll()
        val name = own.firstOrNull { it.id == id }?.name ?: id
        // The landscape dialog is shown around the rebuild and hidden after select.
        onLandscapeDialog?.invoke(LandscapeDialogState(true, name))
        val author = authorCategory(own.map { item(AUTHOR, it.id) }.toMutableList())
        // Flags are set before the swap, so the later select finds no own item to flip.
        author.items.forEach { it.selected = it.landscapeId == id }
        replaceCategory(author, author.items.indexOfFirst { it.landscapeId == id })
        select(id)
        onLandscapeDialog?.invoke(LandscapeDialogState(false, name))
    }

    /** The card asked to select its landscape. */
    fun onLandscapeCardResult(result: ActivityResult) {
        val id = result.extras?.getString(EXTRA_LANDSCAPE_ID) ?: return
        // Only an OK result for an id in the info collection changes the selection.
        if (result.resultCode != ResultCodes.OK || LandscapeInfoCollection.getOrNull(id) == null) return
        select(id)
        scrollToSelected()
    }

    fun onThumbnailsInvalidated() {
        onReload?.invoke()
    }

    fun onConfigurationChanged() {
        onReload?.invoke()
    }

    fun onCategoriesScrollStarted() {
        Logger.log(TAG, "categories scrolled by the user")
    }

    fun onItemsScrollStarted() {
        Logger.log(TAG, "items scrolled by the user")
    }

    fun onResume() {
        updateSection()
    }

    fun onShown() {
        updateSection()
    }

    fun onHidden() {
        onLoadingStateChange?.invoke(LoadingState(false))
    }

    fun onDestroyView() {
        onReload = null
        onCategoryStateChange = null
        onPermissionRequest = null
        onAction = null
        onPhotoRequest = null
        onLoadingStateChange = null
        onToast = null
        onScrollToCategory = null
        onItemScroll = null
        onLandscapeDialog = null
        onConfirmDialog = null
        onLoadingItemState = null
    }

    fun dispose() {
        // Makes any queued load or create return early and drops a held permission action; the
        // callbacks are not cleared here.
        loadGeneration++
        creating = false
        afterPermission = null
    }

    private fun toast(text: String) {
        onToast?.invoke(ToastMessage(text, false))
    }

    companion object {
        private const val TAG = "LandscapeOrganizerViewModel"
        const val NATIVE = "native"
        const val AUTHOR = "author"
        const val CREATE = "create_landscape"
        const val RANDOM = "random"
        const val BANNER = "banner"
        const val FILLER = "filler"
        const val MENU_INFO = 1
        const val MENU_SURPRISE = 2
        const val MENU_EDIT = 4
        const val MENU_REMOVE = 5
        const val MENU_SHARE = 16
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
        private const val KEY_SELECTED = "organizer_selected"
        private const val KEY_EDIT = "organizer_edit"
        private const val KEY_NEW = "organizer_new"
        private const val KEY_SHOWCASE = "create_showcase_seen"

        /** Launch arguments: locationId (the selected location if absent), landscapeId, selectMode, openPhoto. */
        fun parseParams(map: DataMap) = LaunchParams(
            map.getString("locationId") ?: YoModel.locationManager.selectedId,
            map.getString(EXTRA_LANDSCAPE_ID),
            map.getBoolean("selectMode"),
            map.getBoolean("openPhoto"),
        )
    }
}
