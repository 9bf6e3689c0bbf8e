/*
 * Collects a new master PIN twice and reports the outcome to a listener instead of acting on it.
 * onCreateDialog caps both fields at 10 characters and hands both input groups and the save button
 * to setupPasswordFields. On save it classifies the entry as "security", "mismatch" or "success"
 * and then dismisses. The listener from setOnPinCodeListener receives that status with the first
 * field's text, so it must be set before save is tapped, and it decides what each status means.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R
import soup.neumorphism.NeumorphCardView

class SetPinCodeDialog : BaseDialogFragment() {
    lateinit private var listener: Listener;


    interface Listener {
        /**
         * content carries the status string. pinCode is the first field's text in every case, even
         * for a mismatch.
         */
        fun onPinCodeSet(content: String, pinCode: String)
    }

    fun setOnPinCodeListener(listener: (content: String, pinCode: String)->Unit) {
        this.listener = object : Listener {
            override fun onPinCodeSet(content: String, pinCode: String) {
                listener(content, pinCode)
            }
        }
    }

    companion object {
        fun newInstance(): SetPinCodeDialog {
            return SetPinCodeDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context);
        val inflater = requireActivity().layoutInflater
        val dialogContentVew = inflater.inflate(R.layout.dialog_set_new_master_pin_code, null);
        this.isCancelable = false;
        builder.setView(dialogContentVew);
        val dialog = builder.create();
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        // Both groups reuse the same child ids, so each lookup goes through its own container
        // first; a lookup from the root alone could not tell the two fields apart. Input beyond 10
        // characters, typed or pasted, is cut off.
        dialogContentVew.findViewById<View>(ViewIds.pin_code_layout).findViewById<EditText>(ViewIds.edit_inputText)
            .setFilters(arrayOf(InputFilter.LengthFilter(10)));

        // The confirmation field gets the same 10-character cap, so both entries are limited alike
        // before they are compared.
        dialogContentVew.findViewById<View>(ViewIds.pin_code_confirm_layout).findViewById<EditText>(ViewIds.edit_inputText)
            .setFilters(arrayOf(InputFilter.LengthFilter(10)));


        // The first six arguments describe the main field and its controls, and the next six
        // describe the confirmation field. The last argument is the save button.
        dialogContentVew.findViewById<View>(ViewIds.pin_code_layout).findViewById<NeumorphCardView>(ViewIds.inputcard).apply {
            setupPasswordFields(
                this,
                dialogContentVew.findViewById<View>(ViewIds.pin_code_layout).findViewById<EditText>(ViewIds.edit_inputText),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_layout).findViewById<TextView>(ViewIds.tv_hint),
                getString(R.string.enter_new_master_pincode),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_layout).findViewById<ImageButton>(ViewIds.btn_textClear),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_layout).findViewById<ImageView>(ViewIds.btn_showHide),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_confirm_layout).findViewById<NeumorphCardView>(ViewIds.inputcard),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_confirm_layout).findViewById<EditText>(ViewIds.edit_inputText),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_confirm_layout).findViewById<TextView>(ViewIds.tv_hint),
                getString(R.string.enter_new_master_pincode),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_confirm_layout).findViewById<ImageButton>(ViewIds.btn_textClear),
                dialogContentVew.findViewById<View>(ViewIds.pin_code_confirm_layout).findViewById<ImageView>(ViewIds.btn_showHide),
                dialogContentVew.findViewById<TextView>(ViewIds.btn_save)
            )
        };

        dialogContentVew.findViewById<TextView>(ViewIds.btn_save).setOneClickListener {
            val masterPinCode = dialogContentVew.findViewById<View>(ViewIds.pin_code_layout).findViewById<EditText>(ViewIds.edit_inputText).text.toString()
            val masterPinCodeConfirm = dialogContentVew.findViewById<View>(ViewIds.pin_code_confirm_layout).findViewById<EditText>(ViewIds.edit_inputText).text.toString()
            // "1234" is rejected as too weak before the confirmation is compared
            when {
                masterPinCode == "1234" ->
                    listener.onPinCodeSet("security", masterPinCode)
                // "5678" with "5679" gives "mismatch", and "5678" with "5678" gives "success".
                // "1234" gives "security" whatever the confirmation holds, because that branch is
                // checked first. Two empty fields are equal and give "success".
                masterPinCode != masterPinCodeConfirm ->
                    listener.onPinCodeSet("mismatch", masterPinCode)
                else ->
                    listener.onPinCodeSet("success", masterPinCode)
            }
            // This runs after every branch, so the dialog closes whatever the outcome, and showing
            // it again is left to the caller.
            dismiss()
        }

        dialogContentVew.findViewById<TextView>(ViewIds.tv_cancel).setOneClickListener {
            dismiss()
        }

        return dialog;
    }


    override fun onStart() {
        super.onStart();
        (dialog!!.window!!).setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Outside touches do not cancel, which matches the isCancelable = false set in
        // onCreateDialog.
        dialog!!.setCanceledOnTouchOutside(false)
    }

}
