/*
 * A loading dialog that shows a title and message chosen by the screen name given to newInstance.
 * For the two device-list names it sends a delayed forget-device request, and for the two scan
 * names it opens AlmostDoneActivity. onCreate reads the arguments and snapshots the results the
 * shared view models already hold, onResume attaches observers and onPause removes them. An
 * observer skips any value that is the same object as a snapshot entry, and it acts on a reply
 * only while a request is pending. On a success code it passes "Delete" or "switch" to the
 * listener, and it dismisses the dialog on a device result or on either failure.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.type.UserRole
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.UserViewModel
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.UserModel
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import com.evsato.premo.startregister.AlmostDoneActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoadingDialogFragment : BaseDialogFragment() {
    private val userViewModel: UserViewModel by viewModel()
    private val deviceViewModel: DeviceRepository by viewModel()

    /**
     * Set to true only by forgetDevice and updateUserType. The result observers act only while it
     * is true and then clear it, so one request produces at most one listener call.
     */
    private var actionPending = false
    private var forgetJob: Job? = null
    /** The results the shared view models already held when this dialog sent its request. */
    private var staleResults: List<Any?> = emptyList()
    private var previousScreen: String? = null
    private var deviceId: String? = null
    /**
     * Filled from the default display in onCreate and read in onResume. For example, a height of
     * 2000 px gives a dialog height of 1800 px.
     */
    private val screenSize: Point = Point()
    private var loadingTag = "LoadingDialogFragment"

    /**
     * Assigned only through setContentCallback. It must be set before a success reply reaches an
     * observer, because reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: ContentListener

    interface ContentListener {
        fun onContent(content: String)
    }

    companion object {
        private const val KEY_PREVIOUS = "previous"
        private const val KEY_DEVICE_ID = "deviceId"

        const val TAG_SCAN_QR_CODE = "ScanQRCodeActivity"
        const val TAG_ALMOST_DONE = "AlmostDoneActivity"
        const val TAG_PROFILE = "ProfileActivity"
        const val TAG_GUEST_PROFILE = "GuestProfileActivity"
        const val TAG_REGISTERED_DEVICE_ADAPTER = "RegisteredDeviceAdapter"
        const val TAG_DEVICE_DETAIL_ADAPTER = "DeviceDetailAdapter"

        /**
         * deviceId defaults to an empty string, so the stored argument is never null when the
         * dialog is built here. A null or unlisted previous value leaves the layout's own texts
         * and starts nothing.
         */
        fun newInstance(previous: String?, deviceId: String = ""): LoadingDialogFragment {
            val b = Bundle()
            b.putString(KEY_PREVIOUS, previous)
            b.putString(KEY_DEVICE_ID, deviceId)

            val fragment = LoadingDialogFragment()
            fragment.arguments = b
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_loading, null)

        // The back key cannot cancel the dialog. It is closed by the observers, by the two-second
        // timer in the TAG_ALMOST_DONE branch, or by a touch outside once onResume allows that.
        isCancelable = false
        builder.setView(view)
        val dialog = builder.create()
        // The transparent window background leaves only the inflated layout visible, without the
        // alert dialog's frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // previousScreen is already set here, because the DialogFragment lifecycle runs onCreate
        // before onCreateDialog.
        when (previousScreen) {
            TAG_PROFILE -> {
                val hostMode = view.findViewById<TextView>(ViewIds.loading_title)
                hostMode.setText(R.string.dialog_loading_switching_to_guest_mode)
                val loading = view.findViewById<TextView>(ViewIds.loading_msg)
                loading.setText(R.string.dialog_loading_loading)

            }
            TAG_GUEST_PROFILE -> {
                val title = view.findViewById<TextView>(ViewIds.loading_title)
                title.setText(R.string.switch_to_host_mode)
                val loading = view.findViewById<TextView>(ViewIds.loading_msg)
                loading.setText(R.string.dialog_loading_loading)

            }
            TAG_REGISTERED_DEVICE_ADAPTER -> {
                val title = view.findViewById<TextView>(ViewIds.loading_title)
                title.setText(R.string.dialog_loading_removing_device)
                val loading = view.findViewById<TextView>(ViewIds.loading_msg)
                loading.setText(R.string.dialog_loading_processing)
                // forgetDevice sets actionPending to true. The call is delayed so it lands after
                // onResume has added the observers.
                forgetJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(
                        500
                    )
                    // This is non-null when the dialog comes from newInstance, and an empty id is
                    // passed on unchanged.
                    forgetDevice(deviceId!!)
                }
            }
            TAG_DEVICE_DETAIL_ADAPTER -> {
                val title = view.findViewById<TextView>(ViewIds.loading_title)
                title.setText(R.string.dialog_loading_removing_device)
                val loading = view.findViewById<TextView>(ViewIds.loading_msg)
                loading.setText(R.string.dialog_loading_processing)
                // Same delayed request as the registered-device branch, and it relies on the same
                // 500 ms ordering with onResume.
                forgetJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(
                        500
                    )
                    forgetDevice(deviceId!!)
                }
            }
            TAG_SCAN_QR_CODE -> {
                val title = view.findViewById<TextView>(ViewIds.loading_title)
                title.setText(R.string.dialog_loading_scanning_connected_device)

                val loading = view.findViewById<TextView>(ViewIds.loading_msg)
                loading.setText(R.string.dialog_loading_scanning)
                // The activity starts at once while this dialog stays shown, and this branch sets
                // no dismissal of its own.
                startActivity(Intent(activity, AlmostDoneActivity::class.java))
            }
            TAG_ALMOST_DONE -> {
                // The 2000 ms dismissal is posted to the calling thread's looper, which here is
                // the main thread that runs onCreateDialog.
                Handler(Looper.myLooper()!!).postDelayed({ dialog.dismiss() }, 2000L)
                val title = view.findViewById<TextView>(ViewIds.loading_title)
                title.setText(R.string.dialog_loading_scanning_connected_device)

                val loading = view.findViewById<TextView>(ViewIds.loading_msg)
                loading.setText(R.string.dialog_loading_scanning)

                startActivity(Intent(activity, AlmostDoneActivity::class.java))
            }
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            previousScreen = requireArguments().getString(KEY_PREVIOUS)
            deviceId = requireArguments().getString(KEY_DEVICE_ID)
        }
        // Taking the snapshot at creation means values the shared view models already hold are
        // skipped when the observers first attach in onResume.
        rememberStaleResults()
        (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(
            screenSize
        )
    }

    override fun onPause() {
        super.onPause()
        removeObservers()
    }

    override fun onDestroy() {
        // GlobalScope is not bound to this fragment, so without this cancel the delayed
        // forgetDevice could still run after the fragment is destroyed.
        forgetJob?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val params = if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.attributes
        } else {
            null
        }
        // The height is 90% of the screen height measured in onCreate, and the width is left
        // unchanged.
        params?.height = (screenSize.y * 0.9).toInt()
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.attributes = params
        }
        dialog!!.setCanceledOnTouchOutside(true)
        // Not cleared here. LiveData redelivers its last value to a new observer, so a reply that
        // arrived while paused is handled if a request is still pending.
        observeViewModels()
    }

    /**
     * The lambda is wrapped as a ContentListener, and a later call replaces the earlier listener.
     */
    fun setContentCallback(listener: (data: String) -> Unit) {
        this.listener = object : ContentListener {
            override fun onContent(content: String) {
                listener.invoke(content)
            }
        }
    }

    /**
     * The snapshot is taken before the flag is set and the request is sent, so only a reply object
     * created after this call is accepted.
     */
    private fun forgetDevice(deviceId: String) {
        rememberStaleResults()
        actionPending = true
        deviceViewModel.forgetDevice(deviceId)
    }

    // A re-added observer is handed the last value again, which may be older than this request.
    private fun rememberStaleResults() {
        // The observers compare against these entries with ===. A new result that is equal to an
        // old one but is a different object is therefore still handled.
        staleResults = listOf(userViewModel.updateUserResult.value, userViewModel.failureResult.value,
            deviceViewModel.forgetResult.value, deviceViewModel.failure.value)
    }

    /**
     * removeObservers(this) drops every observer tied to this owner. Together with the re-attach
     * in onResume, this keeps each LiveData at one observer from this dialog after every resume.
     */
    private fun removeObservers() {
        userViewModel.updateUserResult.removeObservers(this)
        userViewModel.failureResult.removeObservers(this)

        deviceViewModel.forgetResult.removeObservers(this)
        deviceViewModel.failure.removeObservers(this)
    }


    private fun observeViewModels() {
        userViewModel.updateUserResult.observe(this, { userUpdateResponse ->
            if (staleResults.any { it === userUpdateResponse }) return@observe
            // A reply that arrives with nothing pending is ignored. Any result code clears the
            // flag, but this observer does not dismiss the dialog.
            if (actionPending) {
                if (userUpdateResponse.result.code == ResultCode.SUCCESS.value) {
                    listener.onContent("switch")
                }
                actionPending = false
            }
        })

        // Unlike the result observers, this one dismisses the dialog and clears the flag even when
        // no request is pending.
        userViewModel.failureResult.observe(this, {
            if (staleResults.any { stale -> stale === it }) return@observe
            if (dialog != null)
                dialog!!.dismiss()
            actionPending = false
        })

        // Only a success code notifies the listener. Any code dismisses the dialog and clears
        // the flag.
        deviceViewModel.forgetResult.observe(this, { deviceResultModel ->
            if (staleResults.any { it === deviceResultModel }) return@observe
            if (actionPending) {
                if (deviceResultModel.result.code == ResultCode.SUCCESS.value) {
                    listener.onContent("Delete")
                }
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                actionPending = false
            }
        })

        // This mirrors the user failure observer: a non-stale device failure always dismisses the
        // dialog and clears the flag.
        deviceViewModel.failure.observe(this, {
            if (staleResults.any { stale -> stale === it }) return@observe
            if (dialog != null)
                dialog!!.dismiss()
            actionPending = false
        })
    }

    /**
     * The reply is handled by the updateUserResult observer, which passes "switch" to the listener
     * on a success code. Only lastUserType is set on the request body.
     */
    private fun updateUserType(userType: UserRole) {
        rememberStaleResults()
        actionPending = true
        // This throws NullPointerException if CacheStore holds no current user.
        val userModel: UserModel = CacheStore.currentUser!!
        val uid = userModel.id
        val newUserInfo = UserUpdateBodyModel()
        newUserInfo.lastUserType = userType.value

        userViewModel.updateUser(uid, newUserInfo)
    }

}
