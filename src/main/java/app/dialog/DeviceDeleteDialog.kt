/*
 * Asks the user to confirm deleting a device, naming it in the title and swapping in a
 * hub-specific description when the device type matches the hub string resource. newInstance
 * stores the type and name in the arguments, and onCreate reads them back. onCreateDialog wires a
 * delete button that reports the word "Delete" through the callback, and a cancel button that only
 * closes the dialog. setActionCallback must be called before delete is tapped, because listener is
 * lateinit and reading it while unset throws.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.evsato.premo.R
import app.core.BaseDialogFragment
import java.util.Locale

class DeviceDeleteDialog : BaseDialogFragment() {
    /**
     * Set only by setActionCallback; the cancel button never reads it.
     */
    private lateinit var listener: ActionListener
    private var deviceType: String? = null
    private var deviceName: String? = null

    interface ActionListener {
        fun onContentSelected(content: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = requireActivity().layoutInflater.inflate(R.layout.dialog_device_delete, null)
        isCancelable = false
        builder.setView(dialog)

        val alertDialog = builder.create()

        val window = alertDialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtTitle = dialog.findViewById<TextView>(R.id.tv_title)
        txtTitle.text = String.format(Locale.getDefault(), getString(R.string.dialog_device_delete_title), deviceName)
        // Compares against the localized resource text, so the match depends on deviceType holding
        // exactly that resource's text for the current locale.
        if (deviceType == getString(R.string.z_wave_hub)) {
            val txtDesc = dialog.findViewById<TextView>(R.id.tv_description)
            txtDesc.text = getString(R.string.dialog_device_hub_delete_msg)
        }

        val btnDelete = dialog.findViewById<TextView>(R.id.btn_delete)
        // The callback fires before dismiss, and the string passed is always "Delete".
        btnDelete.setOneClickListener {
            listener.onContentSelected("Delete")
            dismiss()
        }

        val btnCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        btnCancel.setOneClickListener { dismiss() }

        return alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments are missing, both fields stay null; a null type never equals the hub
        // string, so the layout's default description remains.
        arguments?.let { _ ->
            deviceType = requireArguments().getString(KEY_DEVICE)
            deviceName = requireArguments().getString(KEY_NAME)
        }
    }

    override fun onStart() {
        super.onStart()

        val dialog = this.dialog
        val window = dialog!!.window
        // Unlike the other dialogs here, the window wraps its content in both directions and has
        // no 90% height cap.
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        this.dialog!!.setCanceledOnTouchOutside(true)
    }

    /**
     * Wraps the lambda in an ActionListener; calling this again replaces the previous callback.
     */
    fun setActionCallback(callback: (content: String) -> Unit) {
        this.listener = object : ActionListener {
            override fun onContentSelected(content: String) {
                callback.invoke(content)
            }
        }
    }

    companion object {
        private const val KEY_DEVICE = "device"
        private const val KEY_NAME = "name"

        fun newInstance(device: String, deviceName: String): DeviceDeleteDialog {
            val fragment = DeviceDeleteDialog()
            val b = Bundle()
            b.putString(KEY_DEVICE, device)
            b.putString(KEY_NAME, deviceName)
            fragment.setArguments(b)

            return fragment
        }
    }
}
