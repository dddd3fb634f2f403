/*
 * Three dialog builders: a landscape-creation chooser whose picks go to the organizer view model,
 * a loading message whose closing is announced on a signal, and a generic option list that reports
 * the tapped option's id. None keeps state beyond the dialogs they build.
 */
package dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.menu.ReadyDialogFragment
import i18n.Strings
import organizer.LandscapeOrganizerViewModel
import rs.lib.mp.event.Signal
import uistate.DialogOption
import yo.host.ui.landscape.ViewModelFactory

/** Offers the three ways to create a landscape: camera, gallery, photo. */
class CreateLandscapeDialog : ReadyDialogFragment() {
    override fun buildDialog(savedInstanceState: Bundle?): Dialog {
        // Scoped to the parent fragment, so the dialog gets the same view model instance the
        // organizer fragment uses instead of a new one.
        val viewModel = ViewModelProvider(requireParentFragment(), ViewModelFactory.create()).get(LandscapeOrganizerViewModel::class.java)
        val labels = arrayOf(Strings.get("Camera"), Strings.get("Gallery"), Strings.get("Photo"))
        return AlertDialog.Builder(requireActivity())
            .setTitle(Strings.get("Create landscape"))
            .setItems(labels) { _, which ->
                when (which) {
                    // Indexes follow the labels array: 0 is camera, 1 is gallery, and any other
                    // index is photo.
                    0 -> viewModel.onCreateFromCamera()
                    1 -> viewModel.onCreateFromGallery()
                    else -> viewModel.onCreateFromPhoto()
                }
            }
            .create()
    }
}

/** The "loading landscape" dialog; onDismiss fires when it closes. */
class LandscapeDialogBuilder(private val activity: Activity) {
    /**
     * Dispatched with a null event each time a dialog built here is dismissed, whatever closed it.
     */
    @JvmField
    val onDismiss = Signal()

    /**
     * A null landscape is passed to the format as is.
     */
    fun build(landscape: String?): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(Strings.format("Loading {0}...", landscape))
        .setOnDismissListener { onDismiss.dispatch(null) }
        .create()
}

/**
 * The tapped position indexes the same options array, so the id handed on is that option's id, not
 * its position.
 */
object OptionsDialog {
    /** A list of the options; a tap hands the option's id on. */
    @JvmStatic
    fun create(activity: Activity, options: Array<DialogOption>, onOption: (Int) -> Unit): Dialog =
        AlertDialog.Builder(activity)
            .setItems(options.map { it.label }.toTypedArray()) { _, which -> onOption(options[which].id) }
            .create()
}
