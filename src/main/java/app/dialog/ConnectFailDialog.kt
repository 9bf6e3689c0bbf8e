/*
 * Shows a failure notice whose title and message come from fragment arguments, with one confirm
 * button that closes the dialog and then notifies an optional click listener. newInstance packs
 * the two strings into the arguments. onCreate copies them into fields and measures the display,
 * onCreateDialog builds the view from those fields, and onStart caps the window height. The order
 * matters: onCreate must fill title, message and screenSize before onCreateDialog and onStart read
 * them.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.evsato.premo.R
import app.core.BaseDialogFragment

/**
 * The click listener is held only by this instance: a copy the system recreates has none, and its
 * button only closes it. The title and message are read back from the arguments in onCreate.
 */
class ConnectFailDialog(listener: View.OnClickListener? = null) : BaseDialogFragment() {
    private var title: String? = null
    private var message: String? = null
    /**
     * Filled with the display size in onCreate; onStart reads only its y value, to cap the height.
     */
    private val screenSize = Point()
    private val clickListener: View.OnClickListener? = listener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = requireActivity().layoutInflater.inflate(R.layout.dialog_connect_your_home_fail, null)
        isCancelable = false
        builder.setView(dialog)

        val alertDialog = builder.create()

        val window = alertDialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtTitle = dialog.findViewById<TextView>(R.id.tv_title)
        txtTitle.text = this.title

        val txtMessage = dialog.findViewById<TextView>(R.id.leave_house_desc)
        txtMessage.text = this.message

        val btnDone = dialog.findViewById<TextView>(R.id.btn_confirm)
        // Dismisses first, then passes the listener the inflated root view rather than the button;
        // with no listener the tap only closes the dialog.
        btnDone.setOneClickListener {
            dismiss()
            clickListener?.onClick(dialog)
        }

        return alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, title and message stay null and both text views show no text.
        arguments?.let { _ ->
            title = requireArguments().getString(KEY_TITLE)
            message = requireArguments().getString(KEY_MESSAGE)
        }

        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(screenSize)
    }

    override fun onStart() {
        super.onStart()

        // Example: a screen 2000 pixels tall gives a height of 1800; the width keeps whatever the
        // window already had.
        val params = dialog?.window?.getAttributes()

        // Limit the dialog height to 90% of the screen height
        params?.height = (screenSize.y * 0.9).toInt()
        dialog?.window?.setAttributes(params as WindowManager.LayoutParams)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"

        fun newInstance(title: String?, msg: String?, click: View.OnClickListener): ConnectFailDialog {
            val fragment = ConnectFailDialog(click)
            val b = Bundle()
            b.putString(KEY_TITLE, title)
            b.putString(KEY_MESSAGE, msg)
            fragment.setArguments(b)

            return fragment
        }
    }
}
