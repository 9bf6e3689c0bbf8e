/*
 * Collects a new property name in a non-cancelable dialog and hands it to a callback supplied by
 * the caller. The callback must be registered with setRenameListener before the rename button is
 * tapped, because listener is lateinit and is assigned only there. onCreateDialog passes the input
 * card, field, hint view and hint text to setupFocusHint, and onStart sizes the window to its
 * content.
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
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R
import soup.neumorphism.NeumorphCardView

class PropertyRenameDialog : BaseDialogFragment() {

    private lateinit var listener: RenameListener

    interface RenameListener {
        fun onNameEntered(content: String)
    }

    companion object {
        fun create(): PropertyRenameDialog {
            return PropertyRenameDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_property_rename, null)
        isCancelable = false
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val editTextView = view.findViewById<NeumorphCardView>(R.id.inputcard)
        val generalEditText = view.findViewById<EditText>(R.id.edit_inputText)
        val generalEditTextHint = view.findViewById<TextView>(R.id.tv_hint)
        val generalEditTextHintText = getString(R.string.property_name)

        setupFocusHint(
            editTextView,
            generalEditText,
            generalEditTextHint,
            generalEditTextHintText
        )

        val okButton = view.findViewById<TextView>(R.id.btn_rename)
        okButton.setOneClickListener {
            // Sends the field text as typed, with no trimming or empty check, then dismisses; an
            // empty field yields an empty string.
            listener.onNameEntered(generalEditText.text.toString())
            dismiss()
        }

        val cancelButton = view.findViewById<TextView>(R.id.tv_cancel)
        cancelButton.setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog window exists, so the window wraps the inflated
        // layout in both directions.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Wraps the lambda in RenameListenerAdapter so the button handler calls the interface; a
     * second call replaces the earlier callback.
     */
    fun setRenameListener(listener: (String) -> Unit) {
        this.listener = RenameListenerAdapter(listener)
    }

    class RenameListenerAdapter(
        private val callback: (String) -> Unit
    ) : RenameListener {
        override fun onNameEntered(content: String) {
            callback(content)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache8: HashMap<Int, View>? = null
    fun clearViewCache() {
        viewCache8?.clear()
    }

    /**
     * Looks in the cache first, then searches the fragment's view. Only non-null results are
     * stored, and onDestroyView empties the map.
     */
    fun getCachedView(viewId: Int): View? {
        val cache = viewCache8 ?: HashMap<Int, View>().also { viewCache8 = it }
        return cache[viewId] ?: view?.findViewById<View?>(viewId)?.also { cache[viewId] = it }
    }
}
