/*
 * Shows an update prompt with a single button that cannot be cancelled. Tapping the button sends
 * the string "update" to a callback and closes the dialog. setOnUpdateListener must be called
 * first, because listener is lateinit and is only read in the click handler. Back-press
 * cancellation is turned off in onCreateDialog and outside-touch cancellation in onStart, so the
 * button is the only way out.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R

class UpdateDialog : BaseDialogFragment() {
    private lateinit var listener: Listener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_update, null)

        setCancelable(false)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<TextView>(R.id.btn_update).setOneClickListener {
            listener.onContent("update")
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(false)
    }

    fun setOnUpdateListener(l: (content : String) -> Unit) {
        listener = UpdateListenerAdapter(l)
    }

    interface Listener {
        fun onContent(content : String)
    }

    /**
     * Wraps a Kotlin function as a Listener, forwarding the content string unchanged.
     */
    class UpdateListenerAdapter(val callback: (id: String) -> Unit) : Listener {

        override fun onContent(content: String) {
            callback(content)
        }
    }

    companion object {
        fun newInstance(): UpdateDialog {
            return UpdateDialog()
        }
    }
}
