/*
 * Tells the user about a guest, showing the guest's name inside a formatted description and the
 * guest date as plain text. A single button reports "Cancel" through the callback and closes the
 * dialog. newInstance puts propName, guestName and guestDate into the arguments; onCreate reads
 * them back with empty-string defaults and measures the display. onCreateDialog fills the two text
 * views, and onStart caps the height at 90% of the screen. The callback must be set through
 * setActionCallback before the button is tapped, because listener is lateinit.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.evsato.premo.R
import app.core.BaseDialogFragment
import java.util.Locale

class SecurityModeGuestDialog : BaseDialogFragment() {
    private lateinit var listener: ActionListener
    private val screenSize = Point()

    private var propName = ""
    private var guestName = ""
    private var guestDate = ""

    interface ActionListener {
        fun onContentSelected(content: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = requireActivity().layoutInflater.inflate(R.layout.dialog_security_mode2, null)
        isCancelable = false
        builder.setView(dialog)

        val alertDialog = builder.create()

        val window = alertDialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtName = dialog.findViewById<TextView>(R.id.location_permission_desc)
        // guestName is substituted into the localized format string using the default locale's
        // formatting rules.
        txtName.text = String.format(Locale.getDefault(), getString(R.string.dialog_security_mode_desc2), guestName)

        val txtDate = dialog.findViewById<TextView>(R.id.location_permission_desc2)
        // The date is shown exactly as given, with no parsing or reformatting.
        txtDate.text = guestDate

        val btnDone = dialog.findViewById<TextView>(R.id.btn_confirm)
        btnDone.setOneClickListener {
            // "Cancel" is the only outcome this dialog reports, and the callback fires before
            // dismiss.
            listener.onContentSelected("Cancel")
            dismiss()
        }

        return alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        propName = requireArguments().getString(KEY_PROP_NAME, "")
        // Each read falls back to an empty string when its key is absent, so a missing name
        // formats into the description as nothing.
        guestName = requireArguments().getString(KEY_GUEST_NAME, "")
        guestDate = requireArguments().getString(KEY_GUEST_DATE, "")

        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(screenSize)
    }

    override fun onStart() {
        super.onStart()

        // Example: a screen y of 2400 gives 2160; toInt truncates the fraction, so a y of 1081
        // gives 972 rather than 973.
        val params = dialog?.window?.getAttributes()

        // Limit the dialog height to 90% of the screen height
        params?.height = (screenSize.y * 0.9).toInt()
        dialog?.window?.setAttributes(params as WindowManager.LayoutParams)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    fun setActionCallback(callback: (content: String) -> Unit) {
        this.listener = object : ActionListener {
            override fun onContentSelected(content: String) {
                callback.invoke(content)
            }
        }
    }

    companion object {
        private const val KEY_PROP_NAME = "propName"
        private const val KEY_GUEST_NAME = "guestName"
        private const val KEY_GUEST_DATE = "guestDate"

        /**
         * All three strings are non-null here, so the empty defaults in onCreate matter only when
         * a key is missing from the arguments.
         */
        fun newInstance(propName: String, guestName: String, guestDate: String): SecurityModeGuestDialog {
            val fragment = SecurityModeGuestDialog()
            val b = Bundle()
            b.putString(KEY_PROP_NAME, propName)
            b.putString(KEY_GUEST_NAME, guestName)
            b.putString(KEY_GUEST_DATE, guestDate)
            fragment.setArguments(b)

            return fragment
        }
    }
}
