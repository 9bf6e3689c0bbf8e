/*
 * Asks through dialog_personal_pin whether to create a personal PIN and reports the choice to a
 * lambda set with setContentListener. The create button dismisses first and then passes "create"
 * to the lambda; cancel only dismisses and reports nothing. The listener is lateinit, so
 * setContentListener has to run before create is pressed or the click throws.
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

class PersonalPinDialog : BaseDialogFragment() {

    private lateinit var listener: PersonalPinListener

    companion object {
        fun newInstance(): PersonalPinDialog = PersonalPinDialog()
    }

    interface PersonalPinListener {
        fun onContent(content: String)
    }

    /**
     * Wraps a lambda as a PersonalPinListener.
     */
    class PersonalPinListenerWrapper(private val listener: (String) -> Unit) : PersonalPinListener {
        override fun onContent(content: String) {
            listener(content)
        }
    }

    fun setContentListener(listener: (String) -> Unit) {
        this.listener = PersonalPinListenerWrapper(listener)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_personal_pin, null)
        setCancelable(false)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<TextView>(ViewIds.btn_create).setOneClickListener {
            // Calling dismiss first does not stop this block; the callback still runs afterwards.
            dismiss()
            listener.onContent("create")
        }

        view.findViewById<TextView>(ViewIds.tv_cancel).setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(true)
    }

}
