/*
 * Offers Rename and Delete actions for one device and reports the chosen action to a callback as
 * the string "Rename" or "Delete" before dismissing. newInstance puts device and name into the
 * fragment arguments. onCreate reads them back before onCreateDialog runs, and onCreateDialog
 * formats both labels from name, but only when device is non-null. setOnContentListener must be
 * called before either label is tapped, because listener is lateinit.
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
import java.util.Locale

class HubSensorDetailDialog : BaseDialogFragment() {

    /**
     * Reading this before setOnContentListener throws UninitializedPropertyAccessException, so
     * tapping an action with no callback set fails.
     */
    private lateinit var listener: ContentListener

    private var device: String? = null
    private var name: String? = null

    companion object {
        private const val DEVICE_KEY = "device"
        private const val NAME_KEY = "name"


        /**
         * Passing the values through arguments lets the fragment manager restore them when it
         * recreates the dialog; null values are stored as they are.
         */
        fun newInstance(device: String?, name: String?): HubSensorDetailDialog {
            val bundle = Bundle()
            bundle.putString(DEVICE_KEY, device)
            bundle.putString(NAME_KEY, name)
            val dialogFragment = HubSensorDetailDialog()
            dialogFragment.arguments = bundle
            return dialogFragment
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_hub_sensor_detail, null)
        this@HubSensorDetailDialog.isCancelable = false
        builder.setView(view)

        // device only decides whether to relabel, while the text is formatted from name; with
        // device null the layout's default texts stay.
        if (device != null) {
            view.findViewById<TextView>(ViewIds.tvRenameDevice).text =
                String.format(Locale.getDefault(), getString(R.string.rename_device_type), name)

            view.findViewById<TextView>(ViewIds.tvDeleteDevice).text =
                String.format(Locale.getDefault(), getString(R.string.delete_device_type), name)
        }


        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        view.findViewById<TextView>(ViewIds.tvRenameDevice).setOneClickListener {
            // The callback receives the action before dismiss is requested.
            this@HubSensorDetailDialog.listener.onContent("Rename")
            this@HubSensorDetailDialog.dismiss()
        }


        view.findViewById<TextView>(ViewIds.tvDeleteDevice).setOneClickListener {
            this@HubSensorDetailDialog.listener.onContent("Delete")
            this@HubSensorDetailDialog.dismiss()
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onCreateDialog, so device and name are set by the time the labels are
        // formatted; with no arguments both stay null.
        if (arguments != null) {
            device = requireArguments().getString(DEVICE_KEY)
            name = requireArguments().getString(NAME_KEY)
        }
    }

    override fun onStart() {
        super.onStart()
        //required to be called after onCreateDialog
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        // MATCH_PARENT width stretches this dialog across its parent, unlike the wrap-content
        // feedback and guest dialogs.
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.setLayout(width, height)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    /**
     * Sets up the listener to receive the content.
     *
     * @param listener The callback that receives the chosen action.
     */
    fun setOnContentListener(listener: (String) -> Unit) {
        this.listener = HubSensorContentListener(listener)
    }

    interface ContentListener {
        fun onContent(content: String)
    }

    internal class HubSensorContentListener(val listener: (String) -> Unit) :
        ContentListener {
        override fun onContent(content: String) {
            listener(content)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache35: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache35?.clear()
    }

    fun getCachedView(id: Int): View? {
        var cacheView: View? = null
        if (viewCache35 == null) {
            viewCache35 = HashMap()
        }
        // Null entries count as misses and are looked up again each time.
        if (viewCache35!!.get(id) == null) {
            cacheView = view?.findViewById(id)
            viewCache35!!.put(id, cacheView)
        } else {
            cacheView = viewCache35!!.get(id)
        }
        return cacheView
    }

}
