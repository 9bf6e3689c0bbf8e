/*
 * Shows a guest-request card, inflated from a layout into a transparent-background AlertDialog;
 * its only wired control is the close label, which dismisses it. The window sizing in onStart, the
 * content-listener wrapper and the id-to-view cache cleared in onDestroyView follow the same
 * pattern as FeedbackDialog.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R

class GuestRequestDialog : BaseDialogFragment() {

    private var listener: ContentListener? = null


    companion object {

        fun create() = GuestRequestDialog()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_guest_request, null)
        // Back press is blocked here, while onStart enables dismissal by touching outside the
        // dialog.
        this@GuestRequestDialog.isCancelable = false
        builder.setView(view)

        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))



        view.findViewById<TextView>(ViewIds.tvClose).setOneClickListener {
            this@GuestRequestDialog.dismiss()
        }


        return dialog
    }

    override fun onStart() {
        super.onStart()
        //required to be called after onCreateDialog
        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Both dimensions wrap the inflated content; the call needs the dialog and its window,
        // which exist only after onCreateDialog.
        dialog!!.window!!.setLayout(width, height)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    /**
     * Sets up the listener to receive the content.
     *
     * @param listener The callback that receives the content.
     */
    fun setOnContentListener(listener: (String) -> Unit) {
        // Stores the callback wrapped as a ContentListener, replacing any earlier one.
        this.listener = GuestRequestContentListener(listener)
    }

    interface ContentListener {
        fun onContent(content: String)
    }

    internal class GuestRequestContentListener(val listener: (String) -> Unit) :
        ContentListener {
        override fun onContent(content: String) {
            listener(content)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a recreated view hierarchy is looked up fresh.
        clearViewCache()
    }

    private var viewCache34: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache34?.clear()
    }

    fun getCachedView(id: Int): View? {
        var cacheView: View? = null
        if (viewCache34 == null) {
            viewCache34 = HashMap()
        }
        // A stored null counts as a miss, so ids that were not found are looked up again on each
        // call.
        if (viewCache34!!.get(id) == null) {
            cacheView = view?.findViewById(id)
            viewCache34!!.put(id, cacheView)
        } else {
            cacheView = viewCache34!!.get(id)
        }
        return cacheView
    }

}
