/*
 * Shows a rename prompt for one device that the back button cannot close. newInstance stores the
 * current name in the arguments, onCreate reads it into deviceName, and onCreateDialog builds the
 * view from it. The same field then holds whatever the user types, so the title shows the starting
 * name while the rename button passes the edited text to the listener set through
 * setOnConfirmListener. That listener must be set before the button is pressed.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R
import soup.neumorphism.NeumorphCardView
import java.util.Locale

class DeviceRenameDialog : BaseDialogFragment() {
    lateinit private var listener: Listener;

    /**
     * Holds the name from the arguments and is overwritten on every edit; it stays null if no name
     * was stored under the key.
     */
    private var deviceName: String? = null

    interface Listener {
        fun onConfirm(content: String)
    }

    fun setOnConfirmListener(listener: (content: String)->Unit) {
        this.listener = object : Listener {
            override fun onConfirm(content: String) {
                listener(content)
            }
        }
    }

    companion object {
        private const val DEVICE_NAME_KEY: String = "deviceName"

        /**
         * Passing the name through arguments lets the framework restore it when it recreates the
         * fragment.
         */
        fun newInstance(name: String): DeviceRenameDialog {
            val bundle = Bundle().apply {
                putString(DEVICE_NAME_KEY, name)
            }
            return DeviceRenameDialog().apply { arguments = bundle }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context);
        val inflater = requireActivity().layoutInflater
        val DialogContentVew = inflater.inflate(R.layout.dialog_device_rename, null);
        this.isCancelable = false;
        builder.setView(DialogContentVew);
        val dialog = builder.create();
        // The transparent window background leaves only the inflated layout's own shape visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        DialogContentVew.findViewById<TextView>(ViewIds.tv_title).apply{
            // The title is formatted once, before any edit, so it keeps the original name.
            text =  String.format(Locale.getDefault(), getString(R.string.dialog_device_rename_title), deviceName)
        }

        val textInputCard = DialogContentVew.findViewById<NeumorphCardView>(ViewIds.inputcard)
        DialogContentVew.findViewById<EditText>(ViewIds.edit_inputText).apply {
            setupFocusHint(textInputCard, this, DialogContentVew.findViewById<TextView>(ViewIds.tv_hint), getString(R.string.device_name))
        }

        DialogContentVew.findViewById<EditText>(ViewIds.edit_inputText).addTextChangedListener( object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Typing "Kitchen" enables the button and sets deviceName to "Kitchen". Deleting
                // every character disables the button again, so an empty name cannot be confirmed.
                DialogContentVew.findViewById<TextView>(ViewIds.btn_rename).isEnabled = s!!.isNotEmpty()
                deviceName=s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        );

        DialogContentVew.findViewById<TextView>(ViewIds.btn_rename).setOneClickListener {
            // Sends the latest typed text, or the starting name if the field was never edited.
            listener.onConfirm(deviceName!!)
            dismiss()
        }

        DialogContentVew.findViewById<TextView>(ViewIds.tv_cancel).setOneClickListener {
            dismiss()
        }

        return dialog;
    }

    /**
     * DialogFragment runs onCreate before onCreateDialog, so deviceName is filled in before the
     * title is formatted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        arguments?.let {
            deviceName = it.getString(DEVICE_NAME_KEY)
        }
    }


    override fun onStart() {
        super.onStart();
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Together with isCancelable = false, neither an outside touch nor back closes the dialog.
        dialog!!.setCanceledOnTouchOutside(false)
    }

}
