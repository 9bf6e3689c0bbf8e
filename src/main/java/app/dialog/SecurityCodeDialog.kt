/*
 * Collects a security code in dialog_airbnb_security_code and signals confirm or cancel to a
 * lambda set through setContentListener. Confirm reaches the listener only when the input field is
 * non-empty; otherwise a toast asks for the code and the dialog stays up. Neither button dismisses
 * the dialog, and back presses and outside touches do not cancel it, so it stays open after either
 * press. A checkbox separately toggles whether the delete button is enabled.
 */
package app.dialog

import android.app.ActionBar
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R

class SecurityCodeDialog : BaseDialogFragment() {
    private lateinit var listener: SecurityCodeListener
    private var requestId: Long = 0
    companion object {
        fun newInstance(): SecurityCodeDialog = SecurityCodeDialog()
    }

    /**
     * Must be called before either button is pressed, since listener is lateinit.
     */
    fun setContentListener(listener: (String) -> Unit) {
        this.listener = SecurityCodeListenerWrapper(listener)
    }

    interface SecurityCodeListener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Both callbacks invoke the same lambda with the same argument.
     */
    class SecurityCodeListenerWrapper(private val listener: (String) -> Unit) : SecurityCodeListener {
        override fun onConfirm() {
            return listener("")
        }

        override fun onCancel() {
            return listener("")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_airbnb_security_code, null)
        setCancelable(false)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<TextView>(ViewIds.tv_air_bnb_cancel).setOneClickListener {
            listener.onCancel()
        }

        view.findViewById<TextView>(ViewIds.tv_air_bnb_yes).setOneClickListener {
            val text = view.findViewById<EditText>(ViewIds.edit_inputText)
            // Only emptiness is checked, so input made only of whitespace counts as entered.
            if (text.text.isEmpty()) {
                Toast.makeText(context, "코드를 입력해 주세요.", Toast.LENGTH_SHORT).show()
            } else {
                listener.onConfirm()
            }
        }

        val deleteCheck = view.findViewById<CheckBox>(ViewIds.check_delete)
        deleteCheck.setOnCheckedChangeListener(DeleteToggleListener(view))

        return dialog
    }

    /**
     * Keeps the dialog's root view and looks up btn_delete on every toggle instead of caching the
     * button.
     */
    class DeleteToggleListener(private val view: View) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            // Enable the delete button only while the checkbox is checked
            val confirmButton = view.findViewById<TextView>(ViewIds.btn_delete)
            confirmButton.isEnabled = isChecked
        }
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT)
        dialog!!.setCanceledOnTouchOutside(false)
    }

}
