/*
 * Shows a confirmation dialog for an expired token, built from dialog_airbnb_token_expiry on a
 * transparent background. The caller's ClickListener runs only when the continue button is
 * pressed, after which the dialog closes; the back button only closes it. onStart then sizes the
 * window to wrap its content.
 */
package app.dialog

import android.app.ActionBar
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

class AirbnbTokenExpiryDialog(private val clickListener: ClickListener) : BaseDialogFragment() {

    companion object {
        fun newInstance(clickListener: ClickListener): AirbnbTokenExpiryDialog =
            AirbnbTokenExpiryDialog(clickListener)
    }

    interface ClickListener {
        fun onClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_airbnb_token_expiry, null)
        setCancelable(false)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The callback fires before dismiss, so it runs while the dialog is still showing.
        view.findViewById<TextView>(ViewIds.btn_yes_continue).setOneClickListener {
            clickListener.onClick()
            dismiss()
        }

        view.findViewById<TextView>(ViewIds.tv_back).setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT)
        dialog!!.setCanceledOnTouchOutside(true)
    }

}
