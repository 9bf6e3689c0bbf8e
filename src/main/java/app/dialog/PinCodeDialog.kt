/*
 * Collects a new personal PIN in two input blocks and hands the first block's text to a
 * caller-supplied callback when save is tapped. onCreateDialog inflates the layout and looks up
 * each block's card, text field, hint, clear and reveal views inside that block's own sub-layout.
 * It then passes both sets, together with the save view, to setupPasswordFields. The fragment is
 * non-cancelable and ignores outside touches, so save and cancel are the only ways to close it.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R
import soup.neumorphism.NeumorphCardView

class PinCodeDialog(): BaseDialogFragment() {
    /**
     * Stays null until setListener is called. The save handler uses a safe call, so with no
     * listener set, save only dismisses.
     */
    private var listener: ContentListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val v = inflater.inflate(R.layout.dialog_set_new_personal_pin_code, null)
        this.isCancelable = false

        builder.setView(v)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Both blocks use the same child ids. Each lookup therefore goes through its own parent
        // layout to get that block's own views.
        val pinCodeLayout = v.findViewById<View>(ViewIds.pin_code_layout)
        val passwordCard = pinCodeLayout.findViewById<NeumorphCardView>(ViewIds.inputcard)
        val passwordField = pinCodeLayout.findViewById<EditText>(ViewIds.edit_inputText)
        val passwordHint = pinCodeLayout.findViewById<TextView>(ViewIds.tv_hint)
        val passwordHintText = getString(R.string.enter_new_personal_pincode)
        val clearPasswordButton = pinCodeLayout.findViewById<ImageButton>(ViewIds.btn_textClear)
        val revealPasswordButton = pinCodeLayout.findViewById<ImageView>(ViewIds.btn_showHide)

        val pinCodeConfirmLayout = v.findViewById<View>(ViewIds.pin_code_confirm_layout)
        val confirmPassWordCard = pinCodeConfirmLayout.findViewById<NeumorphCardView>(ViewIds.inputcard)
        val confirmedPasswordField = pinCodeConfirmLayout.findViewById<EditText>(ViewIds.edit_inputText)
        val confirmedPasswordHint = pinCodeConfirmLayout.findViewById<TextView>(ViewIds.tv_hint)
        // The confirmation block gets the same hint string as the first block.
        val confirmedPasswordHintText = getString(R.string.enter_new_personal_pincode)
        val clearConfirmedPasswordButton = pinCodeConfirmLayout.findViewById<ImageButton>(ViewIds.btn_textClear)
        val revealConfirmedPasswordButton = pinCodeConfirmLayout.findViewById<ImageView>(ViewIds.btn_showHide)

        val okView = v.findViewById<TextView>(ViewIds.btn_save)
        // setupPasswordFields receives both field sets and the save view in one call, so any link
        // between the two fields and the save button is made there.
        setupPasswordFields(passwordCard, passwordField, passwordHint, passwordHintText, clearPasswordButton, revealPasswordButton,
                            confirmPassWordCard, confirmedPasswordField, confirmedPasswordHint, confirmedPasswordHintText, clearConfirmedPasswordButton, revealConfirmedPasswordButton,
                            okView)

        // This is the same btn_save view as okView. Only the first field's text is reported; the
        // confirmation field's text is not passed to the listener.
        val okButton = v.findViewById<TextView>(ViewIds.btn_save)
        okButton.setOneClickListener {
            listener?.onContentEntered(passwordField.text.toString())
            dismiss()
        }

        val cancelButton = v.findViewById<TextView>(ViewIds.tv_cancel)
        // Cancel closes the dialog without calling the listener.
        cancelButton.setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        // The window is sized to its content in both directions. Outside touches do not close it.
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(false)
    }

    companion object {
        /**
         * Takes no arguments. The callback is attached afterwards through setListener.
         */
        fun newInstance(): PinCodeDialog {
            return PinCodeDialog()
        }
    }

    fun setListener(listener: ((String) -> Unit)) {
        this.listener = PinCodeListenerAdapter(listener)
    }

    interface ContentListener {
        fun onContentEntered(content: String)
    }

    /**
     * Wraps a plain lambda as a ContentListener so setListener can accept a lambda.
     */
    class PinCodeListenerAdapter(private val listener: ((String) -> Unit)): PinCodeDialog.ContentListener {
        override fun onContentEntered(content: String) {
            listener.invoke(content)
        }

    }
}
