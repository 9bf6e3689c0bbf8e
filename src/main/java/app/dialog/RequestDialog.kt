/*
 * Shows a request message with no callback: both the confirm and the close button only dismiss it,
 * so the caller cannot tell which one was pressed.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import app.core.BaseDialogFragment
import com.evsato.premo.R
import kotlinx.android.synthetic.main.dialog_request.view.*

class RequestDialog : BaseDialogFragment() {

    companion object {
        fun create(): RequestDialog {
            return RequestDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_request, null)

        isCancelable = false

        builder.setView(layout)

        val dialog = builder.create()

        // Transparent window background so only the layout's own background shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        layout.btn_confirm.setOneClickListener {
            dismiss()
        }

        layout.tv_close.setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Runs after the base setup, so a tap outside the window can close this dialog even though
        // isCancelable was set to false.
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
