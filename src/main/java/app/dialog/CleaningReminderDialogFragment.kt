/*
 * Shows a non-cancelable cleaning-reminder dialog built from a layout on a transparent window,
 * sized to wrap its content once started. Both of its buttons only dismiss it. A caller may
 * register a String callback, which is wrapped in the nested listener interface and stored in a
 * nullable field.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R

class CleaningReminderDialogFragment : BaseDialogFragment() {
    private var listener: ReminderContentListener? = null

    interface ReminderContentListener {
        fun onContent(content: String)
    }

    /**
     * Adapts the plain Kotlin lambda to the listener interface. Each call replaces any earlier
     * listener.
     */
    fun setListener(listener: (String) -> Unit) {
        this.listener = object : ReminderContentListener {
            override fun onContent(content: String) {
                listener(content)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_cleaning_reminder, null)

        isCancelable = false
        builder.setView(view)
        val dialog = builder.create()
        // The window background is made transparent so that only the inflated layout's own drawing
        // is visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<TextView>(R.id.tv_back).setOneClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.btn_schedule).setOneClickListener { dismiss() }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Sizing is done in onStart because the dialog and its window exist only after
        // onCreateDialog has run.
        val window: Window = dialog!!.window!!
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    companion object {
        fun newInstance() = CleaningReminderDialogFragment()
    }
}
