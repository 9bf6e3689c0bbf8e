/*
 * Shows a non-cancellable dialog that lists alert history entries and lets the user close it or
 * clear them. onCreate reads the arguments stored by newInstance, and onCreateDialog binds the
 * list given to setAlertList and starts observing the two view models. Clear sends a delete
 * request through the guest or the property view model, depending on guest mode, with the distinct
 * alert types of the listed entries. The clearPending flag links the next result to that request,
 * and on success the alert caches are cleared, the callback gets "Clear" and the dialog closes.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseDialogFragment
import app.dashboard.SecurityAlertAdapter
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.guest.body.UserGuestDeleteAlertHistoryBodyModel
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import com.evsato.premo.sdk.api.model.property.alerthistory.DeleteAlertHistoryBody
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SecurityAlertDialogFragment : BaseDialogFragment() {

    private val TAG = "SecurityAlertDialogFragment"

    private var reservId: String = ""
    private var propName: String = ""
    private var guestMode: Boolean = false
    /**
     * Set when Clear is pressed and reset by whichever observer fires next. A result delivered
     * without a pending clear, such as the latest value replayed when observation starts, only
     * hides progress and leaves the list alone.
     */
    private var clearPending = false
    private val propertyViewModel: PropertyViewModel by viewModel()
    private val guestViewModel: UserViewModel by viewModel()
    private lateinit var adapter: SecurityAlertAdapter
    private lateinit var listener: AlertListener
    /**
     * Holds the entries passed to setAlertList. It is both the adapter's source and the input for
     * the alert types sent when clearing.
     */
    private val alertList = ArrayList<PropertyAlertHistoryModel>()

    private val screenSize = Point()

    companion object {

        private const val KEY_RESERV_ID = "reservId"
        private const val KEY_PROP_NAME = "propName"
        private const val KEY_GUEST_MODE = "guestMode"

        // The values go into the arguments so they survive recreation of the fragment and can be
        // read back in onCreate.
        fun newInstance(reservId: String, propName: String, guestMode: Boolean = false): SecurityAlertDialogFragment {
            return SecurityAlertDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_RESERV_ID, reservId)
                    putString(KEY_PROP_NAME, propName)
                    putBoolean(KEY_GUEST_MODE, guestMode)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)

        val inflater = requireActivity().layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_security_alert, null)

        // Back presses don't close the dialog, and onResume also blocks outside touches, so only
        // the two buttons end it.
        isCancelable = false

        builder.setView(dialogView)
        val dialog: AlertDialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        adapter = SecurityAlertAdapter()
        adapter.setItems(alertList)

        val alert_list: RecyclerView = dialogView.findViewById(R.id.recyclerView)
        alert_list.adapter = adapter
        observeDeleteResults()

        val alert_cancelBtn: TextView = dialogView.findViewById(R.id.tv_close)
        alert_cancelBtn.setOneClickListener {
            // The callback receives "Cancel" before the dialog closes.
            listener.onAction("Cancel")
            dismiss()
        }
        val alert_clearBtn: TextView = dialogView.findViewById(R.id.btn_clear)
        alert_clearBtn.setOneClickListener {
            clearPending = true
            if (guestMode) {
                deleteGuestAlerts()
            } else {
                deletePropertyAlerts()
            }
        }
        return dialog
    }

    /**
     * This must be called before either button acts, because listener is lateinit and reading it
     * unset throws.
     */
    fun setClearCallback(listener: (String) -> Unit) {
        this.listener = object : AlertListener {
            override fun onAction(content: String) {
                listener(content)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments fall back to an empty id or name and to property mode.
        reservId = requireArguments().getString(KEY_RESERV_ID, "")
        propName = requireArguments().getString(KEY_PROP_NAME, "")
        guestMode = requireArguments().getBoolean(KEY_GUEST_MODE, false)

        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // The size is taken once here and used in onResume to set the dialog height.
        display.getSize(screenSize)
    }

    override fun onResume() {
        super.onResume()

        val alertDialog = dialog

        // Dialog takes 90% of the screen height
        val params: WindowManager.LayoutParams? = alertDialog?.window?.attributes
        // For example, a screen 2000 px tall gives a dialog 1800 px tall.
        params?.height = (screenSize.y * 0.9).toInt()

        alertDialog?.window?.attributes = params as WindowManager.LayoutParams
        alertDialog!!.setCanceledOnTouchOutside(false)
    }

    fun setAlertList(alertList: ArrayList<PropertyAlertHistoryModel>) {
        this.alertList.clear()
        this.alertList.addAll(alertList)

    }

    interface AlertListener {
        fun onAction(content: String)
    }

    /**
     * Returns at the first match, and returns false for an empty list.
     */
    private fun containsAlertType(alertType: Int, typeList: ArrayList<Int>): Boolean {
        for (value in typeList) {
            if (value == alertType) {
                return true
            }
        }
        return false
    }

    private fun deletePropertyAlerts() {
        setProgressDialogFor(requireActivity())
        val property_id = CacheStore.getCurrentProperty(requireContext()).id
        val deleteAlertHistoryBody = DeleteAlertHistoryBody()
        // With seq left empty, the request names only alert types, so entries are deleted by type.
        deleteAlertHistoryBody.seq.clear()
        deleteAlertHistoryBody.alertType.addAll(collectAlertTypes())
        propertyViewModel.deleteAlertHistory(property_id, deleteAlertHistoryBody)
    }

    private fun deleteGuestAlerts() {
        setProgressDialogFor(requireActivity())
        val deleteAlertHistoryBody = UserGuestDeleteAlertHistoryBodyModel().apply {
            seq.clear()
            alertType.addAll(collectAlertTypes())
        }
        guestViewModel.deleteGuestAlertHistory(reservId, deleteAlertHistoryBody)
    }

    private fun collectSeqs(): ArrayList<Long> {
        return ArrayList<Long>().apply {
            alertList.forEach { add(it.seq) }
        }
    }

    // Distinct alert types of the listed alerts
    private fun collectAlertTypes(): ArrayList<Int> {
        // Keeps the first occurrence of each type in list order, so types 3, 5, 3 produce 3, 5.
        return ArrayList<Int>().apply {
            alertList.forEach { model ->
                if (!containsAlertType(model.alertType, this)) {
                    add(model.alertType)
                }
            }
        }
    }

    private fun observeDeleteResults() {
        // Both view models are observed whatever the mode, with the fragment as lifecycle owner,
        // so a result from either one can end a pending clear.
        propertyViewModel.cleaningResult.observe(this, Observer<PropertyResultModel> { resultModel ->
            if (clearPending && resultModel.result.code == ResultCode.SUCCESS.value) {
                clearLocalAlerts()
            }
            // The flag is reset and progress hidden on every result, including failures, so a
            // failed clear can be retried.
            clearPending = false
            hideProgress()
        })
        guestViewModel.propertyResult.observe(this, Observer<PropertyResultModel> { resultModel ->
            if (clearPending && resultModel.result.code == ResultCode.SUCCESS.value) {
                clearLocalAlerts()
            }
            clearPending = false
            hideProgress()
        })
    }

    private fun clearLocalAlerts() {
        // Both the guest and activity alert caches are cleared whatever the mode. The adapter is
        // then refilled from the cache before the callback gets "Clear" and the dialog closes.
        CacheStore.clearActivityAlerts()
        CacheStore.clearGuestAlerts()
        adapter.setItems(CacheStore.getAlertHistory2())
        adapter.setItems(CacheStore.getPropertyAlerts())
        listener.onAction("Clear")
        dismiss()
    }

}
