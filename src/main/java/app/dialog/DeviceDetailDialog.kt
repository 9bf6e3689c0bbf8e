/*
 * Shows a full-width options dialog for one device with rename, change-master-PIN and delete rows,
 * and reports the tapped row to a caller-supplied callback as the string "Rename", "Create" or
 * "Delete". newInstance packs the device, its name and the master-PIN flag into the fragment
 * arguments. onCreate reads them back, and onCreateDialog uses them to label the rows and to hide
 * the PIN row. setListener must be called before any row is tapped, because each row's handler
 * reads the lateinit listener before dismissing.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R
import java.util.Locale

class DeviceDetailDialog : BaseDialogFragment() {
    private var device: String? = null
    private var deviceName: String? = null
    /**
     * Null until onCreate runs with arguments present. From then on it is never null, because
     * getBoolean yields false when the key is missing.
     */
    private var supportsMasterPin: Boolean? = null
    private lateinit var listener: ContentListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val v = inflater.inflate(R.layout.dialog_doorlock_detail, null)
        this.isCancelable = false

        // The rename and delete labels are only formatted when a device value was passed. The name
        // goes into the format string as is, and it may be null.
        if (device != null) {
            val renameTextView = v.findViewById<TextView>(ViewIds.tv_rename_device)
            renameTextView.text = String.format(Locale.getDefault(), getString(R.string.rename_device_type), deviceName)

            val deleteTextView = v.findViewById<TextView>(ViewIds.tv_delete_device)
            deleteTextView.text = String.format(Locale.getDefault(), getString(R.string.delete_device_type), deviceName)
        }

        builder.setView(v)
        val dialog = builder.create()
        // A transparent window background means only the inflated layout's own drawing shows
        // around the content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (supportsMasterPin != null) {
            val pinTextView = v.findViewById<TextView>(ViewIds.tv_change_master_pincode)
            // False hides the row with GONE, so it takes no space. When the flag is null this
            // block is skipped and the row keeps the visibility the layout gives it.
            pinTextView.visibility = if (!supportsMasterPin!!) View.GONE else View.VISIBLE
        }

        // Each row sends a fixed token to the listener and then dismisses. Callers must match on
        // exactly these strings.
        v.findViewById<TextView>(ViewIds.tv_rename_device).setOneClickListener {
            listener.onContentEntered("Rename")
            dismiss()
        }

        v.findViewById<TextView>(ViewIds.tv_change_master_pincode).setOneClickListener {
            listener.onContentEntered("Create")
            dismiss()
        }

        v.findViewById<TextView>(ViewIds.tv_delete_device).setOneClickListener {
            listener.onContentEntered("Delete")
            dismiss()
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            device = requireArguments().getString(DEVICE_KEY)
            deviceName = requireArguments().getString(NAME_KEY)
            // The flag is stored as a nullable Boolean so the null check in onCreateDialog can
            // tell "no arguments" apart from false.
            supportsMasterPin = requireArguments().getBoolean(SUPPORT_MASTER_PIN_KEY)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        // The width is set here, once the dialog window exists, so it spans the screen while the
        // height follows the content.
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(true)
    }

    companion object {
        private const val DEVICE_KEY = "device"
        private const val NAME_KEY = "name"
        private const val SUPPORT_MASTER_PIN_KEY = "supportMasterPin"

        fun newInstance(device: String?, name: String?, supportMasterPin: Boolean): DeviceDetailDialog {
            val args = Bundle()
            args.putString(DEVICE_KEY, device)
            args.putString(NAME_KEY, name)
            args.putBoolean(SUPPORT_MASTER_PIN_KEY, supportMasterPin)

            val fragment = DeviceDetailDialog()
            fragment.arguments = args

            return fragment
        }
    }

    interface ContentListener {
        fun onContentEntered(content: String)
    }

    /**
     * Wraps a plain lambda as a ContentListener, so setListener can accept a lambda.
     */
    class DeviceDetailListenerAdapter(private val listener: ((String) -> Unit)) : ContentListener {
        override fun onContentEntered(content: String) {
            listener.invoke(content)
        }

    }

    fun setListener(listener: ((String) -> Unit)) {
        this.listener = DeviceDetailListenerAdapter(listener)
    }
}
