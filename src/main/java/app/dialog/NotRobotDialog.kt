/*
 * Shows a one-button confirmation dialog from dialog_not_robot and reports the press to a
 * caller-supplied lambda. setContentListener wraps that lambda in a NotRobotListener. It must be
 * called before the button is pressed, since listener is lateinit and reading it earlier throws.
 * Pressing confirm passes the fixed string "Confirm" to the lambda and then dismisses the dialog.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R

class NotRobotDialog : BaseDialogFragment() {

    private lateinit var listener: NotRobotListener

    companion object {
        fun newInstance(): NotRobotDialog = NotRobotDialog()
    }

    interface NotRobotListener {
        fun onContent(content: String)
    }

    /**
     * Adapts a plain Kotlin function to the NotRobotListener interface so callers can pass a
     * lambda.
     */
    class NotRobotListenerWrapper(private val listener: (String) -> Unit) : NotRobotListener {
        override fun onContent(content: String) {
            listener(content)
        }
    }

    fun setContentListener(listener: (String) -> Unit) {
        this.listener = NotRobotListenerWrapper(listener)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_not_robot, null)
        setCancelable(false)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<TextView>(ViewIds.btn_confirm).setOneClickListener {
            listener.onContent("Confirm")
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(true)
    }

}
