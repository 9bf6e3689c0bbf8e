/*
 * Asks the user to confirm switching to secure mode and reports the choice as "secure" or "cancel"
 * through a callback set by setActionCallback. onCreate reads propName from the arguments and
 * measures the display. onCreateDialog wires both buttons, and onStart caps the window at 90% of
 * the screen height. Both buttons fire the callback before dismissing, so the callback must be set
 * before either button is tapped.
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

class SecureModeDialog : BaseDialogFragment() {
    private lateinit var listener: ActionListener
    /**
     * Filled in onCreate, which runs before onStart reads its y value.
     */
    private val screenSize = Point()

    private var propName = ""

    interface ActionListener {
        fun onContentSelected(content: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = requireActivity().layoutInflater.inflate(R.layout.dialog_security_mode, null)
        isCancelable = false
        builder.setView(dialog)

        val alertDialog = builder.create()

        val window = alertDialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnDone = dialog.findViewById<TextView>(R.id.btn_confirm)
        btnDone.setOneClickListener {
            listener.onContentSelected("secure")
            dismiss()
        }

        val btnCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        btnCancel.setOneClickListener {
            // Cancel also goes through the callback, so the caller hears about both outcomes, not
            // only the confirmation.
            listener.onContentSelected("cancel")
            dismiss()
        }

        return alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if no Bundle was set, so instances are expected to come from
        // newInstance; a missing key yields the empty default.
        propName = requireArguments().getString(KEY_PROP_NAME, "")

        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(screenSize)
    }

    override fun onStart() {
        super.onStart()

        // Example: a screen 1600 pixels tall gives a height of 1440.
        val params = dialog?.window?.getAttributes()

        // Limit the dialog height to 90% of the screen height
        params?.height = (screenSize.y * 0.9).toInt()
        dialog?.window?.setAttributes(params as WindowManager.LayoutParams)
        // Outside taps leave the dialog open, so it cannot close without either callback
        // firing.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Replaces any earlier callback; the lambda receives either "secure" or "cancel".
     */
    fun setActionCallback(callback: (content: String) -> Unit) {
        this.listener = object : ActionListener {
            override fun onContentSelected(content: String) {
                callback.invoke(content)
            }
        }
    }

    companion object {
        private const val KEY_PROP_NAME = "propName"

        fun newInstance(propName: String): SecureModeDialog {
            val fragment = SecureModeDialog()
            val b = Bundle()
            b.putString(KEY_PROP_NAME, propName)
            fragment.setArguments(b)

            return fragment
        }
    }
}
