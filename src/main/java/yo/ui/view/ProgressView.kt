/*
 * A dark overlay that stacks a spinner, a message and a Cancel button vertically and centred.
 * Callers set the text, toggle the button and listen on onCancel.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import i18n.Strings
import rs.lib.mp.event.Signal
import ui.ViewUtils

/** A progress with its message and, when cancelable, a Cancel button that fires onCancel. */
class ProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @JvmField
    val onCancel = Signal()
    private val text = TextView(context)
    /**
     * A click dispatches onCancel with no argument.
     */
    private val cancel = Button(context).apply {
        text = Strings.get("Cancel")
        setOnClickListener { onCancel.dispatch(null) }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Being clickable, the overlay takes touches itself instead of passing them to views
        // beneath it.
        isClickable = true
        // 0xCC000000 is black with alpha 0xCC, about 80 %; toInt keeps the bits of a literal above
        // Int range.
        setBackgroundColor(0xCC000000.toInt())
        // -1 is 0xFFFFFFFF, which is opaque white.
        text.setTextColor(-1)
        addView(ProgressBar(context))
        addView(text)
        addView(cancel)
    }

    fun setText(message: String) {
        text.text = message
    }

    fun setCancelable(cancelable: Boolean) = ViewUtils.setVisible(cancel, cancelable)
}
