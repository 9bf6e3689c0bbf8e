/*
 * Asks the user to confirm connecting the selected subscription to the current property.
 * onCreateDialog inflates the layout, fills the title and wires the buttons, and onStart then
 * sizes the window. Only the continue button reaches the caller's listener, and it does so after
 * dismissing; cancel just dismisses.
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
import app.database.CacheStore
import app.list.SubscriptionListAdapter
import com.evsato.premo.R
import kotlinx.android.synthetic.main.dialog_ask_connect_subscription.view.*
import java.util.Locale

class ConnectSubscriptionDialog (private val clickListener: View.OnClickListener? = null) : BaseDialogFragment() {

    companion object {
        fun create(clickListener: View.OnClickListener): ConnectSubscriptionDialog {
            return ConnectSubscriptionDialog(clickListener)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_ask_connect_subscription, null)

        isCancelable = false

        builder.setView(layout)

        val dialog = builder.create()
        // Transparent window background so only the inflated layout's own background shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The placeholders receive the current property's name first and the selected
        // subscription's SubsName second.
        layout.tv_title.text = String.format(Locale.getDefault(),getString(R.string.dialog_connect_subscription_title), CacheStore.getCurrentProperty(requireContext()).name, SubscriptionListAdapter(requireActivity()).getSelectedSubscription().SubsName)

        // The continue button is only usable while the confirmation box is checked
        layout.check_box.setOnCheckedChangeListener { _, isChecked ->
            layout.btn_continue.isEnabled = isChecked
        }

        layout.btn_continue.setOneClickListener {
            dismiss()
            // Runs after dismissal and only if a listener was given; it receives the whole
            // inflated layout as its view.
            clickListener?.onClick(layout)
        }

        layout.tv_cancel.setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // Together with isCancelable = false, this leaves the dialog's own buttons as the way to
        // close it.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
