/*
 * Shows a non-cancelable dialog that lists smoke alerts and lets the user clear them through
 * either the property or the guest view model. newInstance puts the reservation id, property name
 * and guest flag into the arguments, and onCreate reads them back. The caller hands over the
 * alerts with setAlertList and a callback with setListener. Tapping clear raises clearRequested
 * and sends a delete request with the distinct alert types. The observer on the matching view
 * model then clears the cached alerts, calls the callback with "Clear" and dismisses the dialog on
 * a success code.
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
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseDialogFragment
import app.dashboard.SecuritySmokeAlertAdapter
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.guest.body.UserGuestDeleteAlertHistoryBodyModel
import com.evsato.premo.sdk.api.model.property.alerthistory.DeleteAlertHistoryBody
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SecuritySmokeAlertDialogFragment : BaseDialogFragment() {

    private val TAG = "SecuritySmokeAlertDialogFragment"

    private val propertyViewModel: PropertyViewModel by viewModel()
    private val guestViewModel: UserViewModel by viewModel()
    /**
     * Set only through setListener. It must be set before a clear succeeds, because
     * onClearCompleted reads it and an unset lateinit throws.
     */
    private lateinit var listener: ClearListener
    private lateinit var adapter: SecuritySmokeAlertAdapter
    /**
     * Raised by the clear button and lowered by every observer emission. A result that was not
     * started by a clear tap, such as a value LiveData already holds when the observer attaches,
     * is therefore ignored.
     */
    private var clearRequested = false
    /**
     * Picks the request path: true sends requestGuestClear keyed by reservId, false sends
     * requestPropertyClear keyed by the cached property id.
     */
    private var guestMode = false

    companion object {
        private const val RESERV_ID_KEY = "reservId"
        private const val PROP_NAME_KEY = "propName"
        private const val GUEST_MODE_KEY = "guestMode"
        fun newInstance(reservId: String, propName: String, guestMode: Boolean = false): SecuritySmokeAlertDialogFragment {

            val args = Bundle().apply {
                putString(RESERV_ID_KEY, reservId)
                putString(PROP_NAME_KEY, propName)
                putBoolean(GUEST_MODE_KEY, guestMode)
            }

            val fragment = SecuritySmokeAlertDialogFragment()
            fragment.arguments = args

            return fragment
        }
    }

    private var reservId = ""
    private var propName = ""

    /**
     * Filled with the display size in onCreate and read in onStart, which runs after it.
     */
    private val screenSize = Point()
    private var alertList = ArrayList<PropertyAlertHistoryModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView: View
        val mBuilder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        dialogView = inflater.inflate(R.layout.dialog_security_alert_smoke, null)

        // Together with setCanceledOnTouchOutside(false) in onStart, this leaves only the close
        // button and a successful clear to end the dialog.
        isCancelable = false
        mBuilder.setView(dialogView)
        val dialog = mBuilder.create().apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // The adapter receives the alertList instance itself, so alerts set before the dialog is
        // created show up here.
        adapter = SecuritySmokeAlertAdapter()
        adapter.setItems(alertList)

        val rvSmokeAlert = dialogView.findViewById<RecyclerView>(R.id.recyclerView)
        rvSmokeAlert.adapter = adapter

        observeResults()

        val btnClose = dialogView.findViewById<TextView>(R.id.tv_close)
        btnClose.setOneClickListener {
            dismiss()
        }

        val btnClear = dialogView.findViewById<TextView>(R.id.btn_clear)
        btnClear.setOneClickListener {
            clearRequested = true
            if (guestMode) {
                requestGuestClear()
            } else {
                requestPropertyClear()
            }
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        reservId = requireArguments().getString(RESERV_ID_KEY, "")
        propName = requireArguments().getString(PROP_NAME_KEY, "")
        guestMode = requireArguments().getBoolean(GUEST_MODE_KEY, false)

        val displayManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        displayManager.defaultDisplay.getSize(screenSize)
    }

    override fun onStart() {
        super.onStart()

        // The dialog takes 90% of the screen height
        val window: Window? = dialog?.window
        val params = window?.attributes
        val height: Int = screenSize.y
        // Example: a 2000 px tall screen gives a window height of (2000 × 0.9).toInt() = 1800 px.
        params?.height = (height * 0.9).toInt()
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        dialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Clears and refills the existing list instead of replacing it, so the instance handed to the
     * adapter stays the same.
     */
    fun setAlertList(alertList: ArrayList<PropertyAlertHistoryModel>) {
        this.alertList.clear()
        this.alertList.addAll(alertList)
    }

    /**
     * Wraps the lambda in a ClearListener. onClearCompleted calls it with the string "Clear".
     */
    fun setListener(listener: (content: String) -> Unit) {

        this.listener = object : ClearListener {
            override fun onContent(content: String) {
                listener(content)
            }
        }
    }

    private fun collectSeqs(): ArrayList<Long> {
        val list = ArrayList<Long>()
        alertList.forEach {
            list.add(it.seq)
        }
        return list
    }

    private fun observeResults() {
        // Both observers are tied to the fragment's lifecycle. Whether the result succeeds or
        // fails, the flag is reset and the progress dialog opened by the request method is hidden.
        propertyViewModel.cleaningResult.observe(this, Observer { response ->
            if (clearRequested && response.result.code == ResultCode.SUCCESS.value) {
                onClearCompleted()
            }
            clearRequested = false
            hideProgress()
        })

        guestViewModel.propertyResult.observe(this, Observer { response ->
            if (clearRequested && response.result.code == ResultCode.SUCCESS.value) {
                onClearCompleted()
            }
            clearRequested = false
            hideProgress()
        })
    }

    // Distinct alert types of the listed alerts
    private fun collectAlertTypes(): ArrayList<Int> {
        val list = ArrayList<Int>()
        alertList.forEach {
            if (!containsAlertType(it.alertType, list)) {
                list.add(it.alertType)
            }
        }
        return list
    }

    /**
     * A linear scan of the list built so far. The whole build is therefore quadratic in the number
     * of alerts.
     */
    private fun containsAlertType(alertType: Int, typeList: ArrayList<Int>): Boolean {
        typeList.forEach { type ->
            if (type != null && type == alertType) {
                return true
            }
        }
        return false
    }

    /**
     * The progress dialog shows until the cleaningResult observer hides it. The body carries only
     * alert types, not sequence numbers.
     */
    private fun requestPropertyClear() {
        setProgressDialogFor(requireActivity())
        val propId = CacheStore.getCurrentProperty(requireContext()).id
        val deleteAlertHistoryBody: DeleteAlertHistoryBody = DeleteAlertHistoryBody().apply {
            seq.clear()
            alertType.addAll(collectAlertTypes())
        }
        deleteAlertHistoryBody.toJsonObject()
        propertyViewModel.deleteAlertHistory(propId, deleteAlertHistoryBody)
    }

    /**
     * Clears both the property and guest smoke caches whatever guestMode is, then reloads the
     * adapter from the cache before notifying and closing.
     */
    private fun onClearCompleted() {
        CacheStore.clearSmokeAlerts()
        CacheStore.clearGuestSmokeAlerts()
        adapter.setItems(CacheStore.getSubAlertList())
        adapter.setItems(CacheStore.getSecondaryAlertList())
        listener.onContent("Clear")
        dismiss()
    }

    /**
     * Unlike the property path, the delete is keyed by the reservation id from the arguments. Its
     * outcome is handled by the propertyResult observer.
     */
    private fun requestGuestClear() {
        setProgressDialogFor(requireActivity())
        CacheStore.getCurrentProperty(requireContext()).id
        val deleteAlertHistoryBody: UserGuestDeleteAlertHistoryBodyModel =
            UserGuestDeleteAlertHistoryBodyModel().apply {
                seq.clear()
                alertType.addAll(collectAlertTypes())
            }
        deleteAlertHistoryBody.toJsonObject()
        guestViewModel.deleteGuestAlertHistory(reservId, deleteAlertHistoryBody)
    }

    /**
     * A single-method callback that lets the host react once alerts are cleared.
     */
    interface ClearListener {
        fun onContent(content: String)
    }
}
