/*
 * Lists gas and security alert histories in a dialog and lets the user clear them through either
 * the property view model or the guest view model. newInstance packs the reservation id, property
 * name and guest flag into arguments, and onCreate reads them back along with the screen size. The
 * caller fills the list with setAlertList before the dialog is created, because onCreateDialog
 * hands those items to the adapter. The clear button raises the clearing flag and sends a delete
 * request. The matching LiveData observer reacts to a result only while that flag is set, then
 * resets it and hides the progress indicator.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseDialogFragment
import app.dashboard.SecurityGasAlertAdapter
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.guest.body.UserGuestDeleteAlertHistoryBodyModel
import com.evsato.premo.sdk.api.model.property.alerthistory.DeleteAlertHistoryBody
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SecurityGasAlertDialogFragment : BaseDialogFragment() {
    private val tag = "SecurityGasAlertDialogFragment"

    private lateinit var adapter: SecurityGasAlertAdapter
    /**
     * onClearSuccess calls this, so setContentListener must run before a clear succeeds, or the
     * lateinit access throws.
     */
    private lateinit var listener: SecurityContentListener
    private var guestMode = false
    private val screenSize = Point()
    /**
     * Set only by the clear button. Without it, a result that LiveData re-delivers when
     * observation starts would be treated as a fresh successful clear.
     */
    private var clearing = false

    private val propertyViewModel: PropertyViewModel by viewModel()
    private val guestViewModel: UserViewModel by viewModel()

    private var reservId = ""
    private var propName = ""

    private val alertList = ArrayList<PropertyAlertHistoryModel>()

    interface SecurityContentListener {
        fun onContent(content: String)
    }

    /**
     * Copies the items into the fragment's own list, so later changes to the caller's list don't
     * reach the adapter. The adapter receives them only in onCreateDialog, so this must run before
     * the dialog is shown.
     */
    fun setAlertList(alertList: ArrayList<PropertyAlertHistoryModel>) {
        val message = "setAlertList putItems-> ${alertList.size}"
        this.alertList.clear()
        this.alertList.addAll(alertList)
    }

    fun setContentListener(listener: (String) -> Unit) {
        this.listener = object : SecurityContentListener {
            override fun onContent(content: String) {
                listener(content)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_security_alert_gas, null)

        isCancelable = false
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        adapter = SecurityGasAlertAdapter()
        adapter.setItems(alertList)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        observeResults()
        view.findViewById<TextView>(R.id.tv_close).setOneClickListener { dismiss() }
        // The guest flag from the arguments selects which API path performs the delete.
        view.findViewById<TextView>(R.id.btn_clear).setOneClickListener {
            clearing = true
            if (guestMode) {
                clearGuestAlerts()
            } else {
                clearPropertyAlerts()
            }
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        reservId = requireArguments().getString(RESERV_ID_KEY, "")
        propName = requireArguments().getString(PROP_NAME_KEY, "")
        guestMode = requireArguments().getBoolean(GUEST_MODE_KEY, false)

        (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(screenSize)
    }

    override fun onStart() {
        super.onStart()

        // Limit the dialog to 90% of the screen height
        val params = dialog?.window?.attributes
        // For example, a screen 2000 px tall gives a dialog height of 1800 px.
        params?.height = (screenSize.y * 0.9).toInt()

        dialog?.window?.attributes = params as WindowManager.LayoutParams
        dialog!!.setCanceledOnTouchOutside(false)
    }

    private fun containsAlertType(alertType: Int, alertTypes: ArrayList<Int>) = alertTypes.any { it == alertType }
    /**
     * Returns the distinct alert types in the order they are first seen. For example, types [2, 5,
     * 2] give [2, 5].
     */
    private fun collectAlertTypes(): ArrayList<Int> {
        val types = ArrayList<Int>()
        alertList.forEach {
            if (!containsAlertType(it.alertType, types)) {
                types.add(it.alertType)
            }
        }
        return types
    }

    private fun collectSeqs(): ArrayList<Long> {
        val seqs = ArrayList<Long>()
        alertList.forEach { seqs.add(it.seq) }
        return seqs
    }

    /**
     * The request leaves seq empty and lists alert types, so the delete is by type across the
     * current property cached in CacheStore. The result arrives through cleaningResult.
     */
    private fun clearPropertyAlerts() {
        setProgressDialogFor(requireActivity())
        val propertyId = CacheStore.getCurrentProperty(requireContext()).id
        val deleteAlertHistoryBody = DeleteAlertHistoryBody().apply {
            seq.clear()
            alertType.addAll(collectAlertTypes())
        }
        val message = "secureAlertClear deleteAlertHistoryBody : ${deleteAlertHistoryBody.toJsonObject()}"
        propertyViewModel.deleteAlertHistory(propertyId, deleteAlertHistoryBody)
    }

    /**
     * This is the guest variant. It sends the same type-only body keyed by the reservation id from
     * the arguments, and the result arrives through propertyResult.
     */
    private fun clearGuestAlerts() {
        setProgressDialogFor(requireActivity())
        val propertyId = CacheStore.getCurrentProperty(requireContext()).id
        val deleteAlertHistoryBody = UserGuestDeleteAlertHistoryBodyModel().apply {
            seq.clear()
            alertType.addAll(collectAlertTypes())
        }

        val message = "secureAlertClearGuest deleteAlertHistoryBody : ${deleteAlertHistoryBody.toJsonObject()}"
        guestViewModel.deleteGuestAlertHistory(reservId, deleteAlertHistoryBody)
    }

    /**
     * Runs only after a server-confirmed clear. It empties both cached alert sets, reloads the
     * adapter from the cache, reports "Clear" to the listener, and closes the dialog.
     */
    private fun onClearSuccess() {
        CacheStore.clearGasAlerts()
        CacheStore.clearGuestGasAlerts()
        adapter.setItems(CacheStore.getGuestAlertHistories())
        adapter.setItems(CacheStore.getAlertHistory3())
        listener.onContent("Clear")

        dismiss()
    }

    /**
     * Both observers use the fragment as lifecycle owner.
     */
    private fun observeResults() {
        // Each observer resets the flag and hides progress whatever the outcome. A failed clear
        // therefore leaves the dialog open, and the user can press clear again.
        propertyViewModel.cleaningResult.observe(this, Observer {
            val message = "propertyDeleteAlertHistoryLive ->$clearing ${it.result.code} ${it.result.msg}"
            if (clearing && it.result.code == ResultCode.SUCCESS.value) {
                onClearSuccess()
            }
            clearing = false
            hideProgress()
        })
        guestViewModel.propertyResult.observe(this, Observer {
            val message = "guestDeleteAlertHistoryLive -> $clearing ${it.result.code} ${it.result.msg}"
            if (clearing && it.result.code == ResultCode.SUCCESS.value) {
                onClearSuccess()
            }
            clearing = false
            hideProgress()
        })
    }

    companion object {
        /**
         * guestMode defaults to false, which selects the property path.
         */
        fun newInstance(reservId: String, propName: String, guestMode: Boolean = false) =
            SecurityGasAlertDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(RESERV_ID_KEY, reservId)
                    putString(PROP_NAME_KEY, propName)
                    putBoolean(GUEST_MODE_KEY, guestMode)
                }
            }

        /**
         * Bundle keys shared by newInstance, which writes the values, and onCreate, which reads
         * them. Missing values fall back to "" and false.
         */
        private const val RESERV_ID_KEY = "reservId"
        private const val PROP_NAME_KEY = "propName"
        private const val GUEST_MODE_KEY = "guestMode"
    }
}
