/*
 * Builds a single-choice AlertDialog whose rows come from the view model's ChoiceItems, with the
 * current selection read from and written back to getSelectedId(). Selection state lives on the
 * items themselves: the loop in createDialog and ChoiceAdapter.selectPosition set each item's
 * flag, and getView draws the radio buttons from it. Dismissal goes through a lambda variable that
 * is replaced once the dialog exists. With autoDismiss set, a tap picks an item and closes the
 * dialog. Otherwise a custom view supplies an OK button that closes it.
 */
package geo.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import i18n.Strings
import rs.lib.mp.ui.ChoiceItem
import commonres.DimenIds
import uiresources.ItemIds
import uiresources.ItemLayoutIds
import dialogresources.DialogLayoutIds
import organizerres.ViewIds
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel

class LandscapeChoiceDialog(
    private val viewModel: GeoLandscapeBindingDialogViewModel,
    private val activity: Activity
) {
    /**
     * Read inside createDialog and again on each item click, so set it before createDialog is
     * called.
     */
    @JvmField
    var autoDismiss: Boolean = false

    fun createDialog(): Dialog {
        // Callback to dismiss dialog (assigned after dialog is created)
        var dismissDialogAction: () -> Unit = {}

        val builder = AlertDialog.Builder(activity)

        builder.setCancelable(true)
        builder.setTitle(viewModel.getTitle())

        if (!autoDismiss) {
            // Inflated with a null parent because the builder, not a container, hosts this view.
            val view = activity.layoutInflater.inflate(DialogLayoutIds.choiceDialog, null)
            builder.setView(view)

            val okButton = view.findViewById<Button>(ViewIds.okButton)
            okButton.text = Strings.get("OK")
            okButton.setOnClickListener {
                dismissDialogAction.invoke()
            }
        }

        val items: List<ChoiceItem> = viewModel.getItems()

        // Set selected state based on current selection
        for (item in items) {
            // Exactly the items whose id equals the view model's current id are flagged; if none
            // match, no row shows as checked.
            item.setIsSelected(item.id() == viewModel.getSelectedId().getValue())
        }

        val adapter = ChoiceAdapter(activity, ItemLayoutIds.choiceItem, items)
        // The checked index 0 does not decide what the rows show; each row's radio button is drawn
        // from the item's isSelected flag.
        builder.setSingleChoiceItems(
            adapter,
            0,
            DialogInterface.OnClickListener { dialog, which ->
                adapter.selectPosition(which)
                val item: ChoiceItem = items[which]
                viewModel.getSelectedId().setValue(item.id())
                if (autoDismiss) {
                    dismissDialogAction.invoke()
                }
            }
        )

        val dialog = builder.create()
        // The click lambdas read this variable when they run, so after this assignment they
        // dismiss this dialog instead of calling the empty placeholder.
        dismissDialogAction = { dialog.dismiss() }

        return dialog
    }

    private class ChoiceAdapter(
        context: Context,
        resource: Int,
        private val items: List<ChoiceItem>
    ) : ArrayAdapter<ChoiceItem>(context, resource, items) {

        /**
         * Clears every other item so at most one stays selected, then redraws the rows with
         * notifyDataSetChanged.
         */
        fun selectPosition(position: Int) {
            for (i in items.indices) {
                val item = items[i]
                item.setIsSelected(i == position)
            }
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // A recycled row is reused as is; only a missing one is inflated.
            if (view == null) {
                val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(ItemLayoutIds.choiceItem, parent, false)
            }

            val paddingStart = getContext().getResources().getDimensionPixelSize(DimenIds.paddingStart)
            val paddingEnd = getContext().getResources().getDimensionPixelSize(DimenIds.paddingEnd)
            val paddingVertical = getContext().getResources().getDimensionPixelSize(DimenIds.paddingVertical)
            // Padding is set on every bind, so recycled rows always get these dimensions.
            view!!.setPadding(paddingStart, paddingVertical, paddingEnd, paddingVertical)
            val item = checkNotNull(getItem(position))

            val titleTextView = view.findViewById<TextView>(ItemIds.title)
            titleTextView.text = item.title()

            // A null subtitle becomes an empty string, so Html.fromHtml receives text, and the
            // view is hidden below.
            val subtitle = if (item.subtitle() != null) item.subtitle().toString() else ""
            val subtitleTextView: TextView = view.findViewById<TextView>(ItemIds.subtitle)
            subtitleTextView.text = Html.fromHtml(subtitle)
            subtitleTextView.visibility = if (TextUtils.isEmpty(item.subtitle())) View.GONE else View.VISIBLE

            val radioButton = view.findViewById<RadioButton>(ItemIds.radioButton)
            radioButton.isChecked = item.isSelected()

            // The radio button ignores taps, so clicks go to the list row and reach the dialog's
            // click listener.
            radioButton.isClickable = false
            radioButton.isFocusable = false

            view.tag = item
            return view
        }
    }
}
