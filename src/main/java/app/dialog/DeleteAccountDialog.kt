/*
 * Asks the user to confirm account deletion before handing control to a caller-supplied listener.
 * The delete button is enabled only while the confirmation box is checked; it dismisses the dialog
 * and then calls the listener with the inflated layout. Cancel only dismisses. onStart wraps the
 * window to its content and blocks dismissal by outside touch.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.core.BaseDialogFragment
import com.evsato.premo.R
import kotlinx.android.synthetic.main.dialog_ask_delete_account.view.*

class DeleteAccountDialog (private val clickListener: View.OnClickListener? = null) : BaseDialogFragment() {

    companion object {
        fun create(clickListener: View.OnClickListener): DeleteAccountDialog {
            return DeleteAccountDialog(clickListener)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_ask_delete_account, null)

        // Turns off back-key cancellation, so the dialog closes through its buttons.
        isCancelable = false

        builder.setView(layout)

        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        layout.btn_delete.setOneClickListener {
            dismiss()

            // Skipped when the dialog was created without a listener, so delete then only closes
            // it.
            clickListener?.onClick(layout)
        }

        layout.tv_cancel.setOneClickListener {
            dismiss()
        }

        // The delete button is only usable while the confirmation box is checked
        layout.check_box.setOnCheckedChangeListener { _, isChecked ->
            layout.btn_delete.isEnabled = isChecked
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
