/*
 * Shows a master PIN entry dialog that cannot be cancelled and passes the typed PIN, tagged with
 * its purpose, to a callback. newInstance stores its argument in the fragment arguments, and
 * onCreate reads it back into previous. That value then picks the subtitle and the tag sent on
 * continue: "DeleteLock" when it equals "Delete", otherwise "CreatePinCode". setOnContentListener
 * must be called before continue is tapped, because listener is lateinit. onStart sizes the window
 * to its content and blocks outside-touch cancellation.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R
import soup.neumorphism.NeumorphCardView

class EnterMasterPinDialog : BaseDialogFragment() {
    /**
     * Null unless newInstance supplied a value; any value other than "Delete", null included,
     * takes the create-PIN path.
     */
    private var previous: String? = null
    private lateinit var listener: Listener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_enter_master_pin_code, null)

        // Together with setCanceledOnTouchOutside(false) in onStart, this leaves continue and
        // cancel as the only ways to close the dialog.
        setCancelable(false)
        builder.setView(view)

        val dialog = builder.create()
        // A transparent window background lets the layout's own drawn shapes show instead of the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The input widgets live inside the included enter_master_pincode_layout
        val inputCard = view.findViewById<View>(R.id.enter_master_pincode_layout).findViewById<NeumorphCardView>(R.id.inputcard)
        val inputText = view.findViewById<View>(R.id.enter_master_pincode_layout).findViewById<EditText>(R.id.edit_inputText)
        val hint = view.findViewById<View>(R.id.enter_master_pincode_layout).findViewById<TextView>(R.id.tv_hint)
        val clearButton = view.findViewById<View>(R.id.enter_master_pincode_layout).findViewById<ImageButton>(R.id.btn_textClear)
        val showHideButton = view.findViewById<View>(R.id.enter_master_pincode_layout).findViewById<ImageView>(R.id.btn_showHide)
        val continueButton = view.findViewById<TextView>(R.id.btn_continue)
        setupInputField(inputCard, inputText, hint, getString(R.string.enter_new_master_pincode), clearButton, showHideButton, continueButton)

        // For example, newInstance("Delete") shows subtitle2, while newInstance(null) or
        // newInstance("Settings") shows subtitle1.
        if (previous == "Delete") view.findViewById<TextView>(R.id.tv_subtitle).setText(getString(R.string.enter_master_pin_code_subtitle2))
        else view.findViewById<TextView>(R.id.tv_subtitle).setText(getString(R.string.enter_master_pin_code_subtitle1))

        // The PIN is read from the field at tap time, so the callback gets whatever text is in it
        // then.
        view.findViewById<TextView>(R.id.btn_continue).setOneClickListener {
            if (previous == "Delete") {
                listener.onContent("DeleteLock", inputText.text.toString())
                dismiss()
            } else {
                listener.onContent("CreatePinCode", inputText.text.toString())
                dismiss()
            }
        }

        view.findViewById<TextView>(R.id.tv_cancel).setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateDialog, so previous is set before the subtitle and click
        // handler read it.
        if (arguments != null) previous =
            requireArguments().getString(PREVIOUS_KEY)
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is built, so its size is set here, wrapping the
        // content in both directions.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.setCanceledOnTouchOutside(false)
    }

    fun setOnContentListener(l: (conetnt : String, pinCode: String)->Unit) {
        listener = EnterPinListenerAdapter(l)
    }

    interface Listener {
        fun onContent(content : String, pinCode: String)
    }

    /**
     * Wraps a Kotlin function as a Listener, passing the tag and PIN through in the same order.
     */
    class EnterPinListenerAdapter(val callback: (delay: String, pinCode: String) -> Unit) : Listener {

        override fun onContent(content: String, pinCode: String) {
            callback(content, pinCode)
        }
    }

    companion object {
        // Fragment Variables
        private const val PREVIOUS_KEY: String = "previous"

        /**
         * Passing previous through a Bundle keeps it when the fragment is recreated; a null value
         * is stored as null and later selects the create path.
         */
        fun newInstance(previous: String?): EnterMasterPinDialog {
            val args = Bundle()
            args.putString(PREVIOUS_KEY, previous)
            val fragment = EnterMasterPinDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
