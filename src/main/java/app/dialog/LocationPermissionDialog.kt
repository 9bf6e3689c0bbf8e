/*
 * Shows a confirmation dialog built from an inflated layout. The dialog is not cancelable and its
 * window background is transparent. Tapping the confirm button calls the stored listener and then
 * dismisses the dialog. setOnConfirmListener turns a lambda into that listener, so it must be
 * called before the button can be tapped.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import app.core.BaseDialogFragment

import com.evsato.premo.R

import kotlinx.android.synthetic.main.dialog_location_permission.view.*

class LocationPermissionDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): LocationPermissionDialog {
            return LocationPermissionDialog()
        }
    }

    // This is set only by setOnConfirmListener; a tap on confirm before that call throws because
    // this property is uninitialized.
    private lateinit var listener: ConfirmListener


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_location_permission, null)

        isCancelable = false

        builder.setView(view)
        val dialog = builder.create()
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnConfirm = view.btn_confirm
        btnConfirm.setOneClickListener {
            // The listener runs before dismiss, so the caller reacts while this fragment is still
            // attached.
            listener.onConfirm()
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(true)
    }


    interface ConfirmListener {
        fun onConfirm()
    }

    // The lambda always receives the string "Confirm"; no other value is passed from this dialog.
    fun setOnConfirmListener(listener: (String) -> Unit) {
        this.listener = object : ConfirmListener {
            override fun onConfirm() {
                listener("Confirm")
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
