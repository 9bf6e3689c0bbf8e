/*
 * Asks the user to confirm a disconnect with two buttons. Cancel only dismisses the dialog. The
 * disconnect button reports the fixed string "Disconnect" to the listener from setOnActionListener
 * and then dismisses. That listener is the only state kept, so setOnActionListener has to be
 * called before the disconnect button is pressed.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R

class DisconnectDialog : BaseDialogFragment() {
    lateinit private var listener: Listener;


    interface Listener {
        fun onDisconnect(content: String)
    }

    fun setOnActionListener(listener: (content: String)->Unit) {
        this.listener = object : Listener {
            override fun onDisconnect(content: String) {
                listener(content)
            }
        }
    }

    companion object {
        fun newInstance(): DisconnectDialog {
            return DisconnectDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context);
        val inflater = requireActivity().layoutInflater
        val DialogContentVew = inflater.inflate(R.layout.dialog_disconnect_airbnb, null);
        this.isCancelable = false;
        builder.setView(DialogContentVew);
        val dialog = builder.create();
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));



        DialogContentVew.findViewById<TextView>(ViewIds.tv_cancel).setOneClickListener {
            dismiss()
        }

        DialogContentVew.findViewById<TextView>(ViewIds.btn_disconnect).setOneClickListener {
            listener.onDisconnect("Disconnect")
            dismiss()
        }

        return dialog;
    }


    override fun onStart() {
        super.onStart();
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Unlike the other two dialogs, this one lets outside touches cancel it. The call comes
        // after super.onStart, so it is applied after the base setup.
        dialog!!.setCanceledOnTouchOutside(true)
    }

}
