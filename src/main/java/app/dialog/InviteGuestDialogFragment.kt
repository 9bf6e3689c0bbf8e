/*
 * Shows a guest an invitation built from the guest's name, pin code, activation code and an app
 * install link, copies it to the clipboard, and sends it as a message for one reservation through
 * PropertyViewModel. newInstance packs the values into arguments, onCreate reads them, and
 * onCreateDialog builds the view, the text and the button handlers. onStart attaches observers to
 * the view model's result streams and onStop removes them. With the instant-invite box checked,
 * the send button first asks for a check-in/out adjustment and sends the message only after that
 * succeeds. The send paths and the observers share isRequestPending, so only results that follow
 * this dialog's own request reach MainActivity and close the dialog.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.BaseDialogFragment
import app.data.type.ApiAction
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import com.evsato.premo.sdk.api.model.property.body.PropertySendMessageGuestAirbnbBodyModel
import com.evsato.premo.sdk.api.model.property.earlycheckin.body.AdjustCheckInAndOutBodyModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList
import java.util.Locale

class InviteGuestDialogFragment : BaseDialogFragment() {

    private val tag = "InviteGuestDialogFragment"

    private val viewModel: PropertyViewModel by viewModel()
    private var clipboardManager: ClipboardManager? = null

    /**
     * Set to true when a send or adjust request starts. It is cleared when the final success,
     * error code or failure for that request arrives, and every observer returns early while it is
     * false.
     */
    private var isRequestPending = false

    private var listener: OnContentListener? = null
    private var guestLastName = ""
    private var guestFirstName = ""
    private var pincode = ""
    private var activationCode = ""
    private var reservId = ""
    /**
     * Plain text that is sent to the guest. It is rebuilt from the same template as the shown text
     * each time the instant-invite box toggles, so the sent text and the copied text always use
     * the chosen template.
     */
    private var messageText = ""
    private var installLink = ""
    private var clipData: ClipData? = null

    /**
     * Filled with the display size in onCreate; onStart uses its height to set the dialog's
     * height.
     */
    private val screenSize = Point()

    /**
     * Step one of the instant invite: marks a request as pending and asks the view model to adjust
     * check-in/out for this reservation. The answer comes back on packageResult, whose observer
     * then calls sendGuestMessage.
     */
    private fun adjustCheckInAndOutTime() {
        isRequestPending = true
        setProgressDialogFor(requireActivity())

        AdjustCheckInAndOutBodyModel().apply {
            checkInTime = null
        }

        // The property id is the one CacheStore holds as current, not a value passed to the
        // dialog.
        requestAdjustCheckInAndOut(
                CacheStore.getCurrentProperty(requireContext()).id,
                reservId
        )
    }

    // Splits the message into paragraphs, each keeping its trailing blank line
    private fun splitMessage(msg: String): ArrayList<String> {
        val msgList = arrayListOf<String>()
        var msg = msg

        // Traced: "a\n\nb\n\nc" gives "a\n\n", then "b\n\n", and leaves "c" for the tail step.
        // Because the test is > 0, a "\n\n" at index 0 ends the splitting, so "\n\nx" stays as one
        // piece.
        while (msg.indexOf("\n\n", 0) > 0) {
            val idx = msg.indexOf("\n\n", 0)
            if (idx > 0) {
                val idxsub = msg.substring(0, idx + 2)
                msgList.add(idxsub)
                msg = msg.substring(idx + 2)
            }
        }
        // The text after the last separator is added only if it is non-empty. A message ending in
        // "\n\n" therefore gets no empty last element, and an empty message gives an empty list.
        if (msg != "") {
            msgList.add(msg)
        }
        for (i in msgList) {
            "makeMessageList::msg:$i"
        }
        return msgList
    }

    /**
     * Reached directly for a plain invite, or from the packageResult observer after a successful
     * adjustment. Its answer arrives on userResult.
     */
    private fun sendGuestMessage() {
        isRequestPending = true
        setProgressDialogFor(requireActivity())
        val propertySendMessageGuestAirbnbBodyModel = PropertySendMessageGuestAirbnbBodyModel().apply {
            messageList = splitMessage(messageText)
        }
        sendMessageToGuest(
                CacheStore.getCurrentProperty(requireContext()).id,
                reservId,
                propertySendMessageGuestAirbnbBodyModel
        )
    }

    /**
     * Passes the request to the view model. The outcome is delivered later through the LiveData
     * streams watched in observeResults, not returned here.
     */
    private fun requestAdjustCheckInAndOut(
            propertyId: String,
            reservId: String
    ) {
        setProgressDialogFor(requireActivity())
        viewModel.adjustCheckInAndOutTime(
                propertyId,
                reservId
        )
    }

    /**
     * Like requestAdjustCheckInAndOut, this only starts the request; userResult or
     * responseFailedResult carries the outcome.
     */
    private fun sendMessageToGuest(
            propertyId: String,
            reservId: String,
            propertySendMessageGuestAirbnbBodyModel: PropertySendMessageGuestAirbnbBodyModel
    ) {
        setProgressDialogFor(requireActivity())
        viewModel.sendMessageGuestAirbnb(
                propertyId,
                reservId,
                propertySendMessageGuestAirbnbBodyModel
        )
    }

    /**
     * Three streams are watched: userResult answers the message send, packageResult answers the
     * check-in/out adjustment, and responseFailedResult reports a failed call of either kind.
     */
    private fun observeResults() {
        viewModel.userResult.observe(this, Observer<PropertyResultModel> {
            // The shared view model hands a new dialog the last invitation's result: only a result
            // that follows a request started in this dialog is taken.
            if (!isRequestPending) return@Observer
            if (it != null) {
                "propertySendMessageGuestAirbnbLiveData::$isRequestPending ${it.result.code} ${it.result.msg}"
                // A success code reports the invite as sent and any other code reports it as
                // failed. Both casts assume the host activity is MainActivity.
                if (it.result.code == ResultCode.SUCCESS.value) {
                    if (isRequestPending) {
                        (activity as MainActivity).onGuestInviteSent()
                    }
                } else {
                    (activity as MainActivity).onGuestInviteFailed()
                }

                isRequestPending = false
            }
            // Runs even when the delivered value is null, so any answer to this dialog's request
            // closes the dialog and its progress indicator.
            dismiss()
            hideProgress()
        })

        viewModel.packageResult.observe(this, Observer<PropertyResultModel> {
            if (!isRequestPending) return@Observer
            if (it != null) {
                "propertyAdjustCheckInAndOutTimeLiveData::$isRequestPending ${it.result.code} ${it.result.msg}"
                if (it.result.code == ResultCode.SUCCESS.value) {
                    // For an instant invite this is step one of two. The guest message is sent
                    // only after the check-in/out adjustment succeeds; the dialog waits for its
                    // result.
                    if (isRequestPending) {
                        sendGuestMessage()
                        return@Observer
                    }
                } else {
                    (activity as MainActivity).onGuestInviteFailed()
                }
                // Cleared before dismiss, so later deliveries on any stream are ignored by this
                // dialog.
                isRequestPending = false
            }
            dismiss()
            hideProgress()
        })

        // The progress indicator is hidden on every failure delivery, but only a failure while a
        // request is pending is reported and closes the dialog. apiType picks the callback: a
        // failed adjustment calls onAdjustCheckInFailed, and any other failure calls
        // onGuestInviteFailed.
        viewModel.responseFailedResult.observe(this, Observer<ResponseFailedModel> {
            hideProgress()
            if (isRequestPending) {
                isRequestPending = false
                if (it.apiType == ApiAction.ADJUST_CHECK_IN_AND_OUT_TIME) {
                    if (activity != null) {
                        (activity as MainActivity).onAdjustCheckInFailed()
                    }
                } else {
                    if (activity != null) {
                        (activity as MainActivity).onGuestInviteFailed()
                    }
                }
                dismiss()
            }
        })
    }

    /**
     * Builds the dialog view once, fills the title and invitation text from the fields set in
     * onCreate, copies the text to the clipboard and wires the buttons and the checkbox.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inviteGuestView = requireActivity().layoutInflater.inflate(R.layout.dialog_invite_guest, null)

        // With isCancelable false the back key cannot close the dialog. It closes through the
        // cancel button or a result observer.
        this@InviteGuestDialogFragment.isCancelable = false
        builder.setView(inviteGuestView)


        return builder.create().also {
            // The window background is made transparent so only the inflated layout's own
            // background is visible.
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg).let { textview ->
                textview.movementMethod = ScrollingMovementMethod()
            }

            inviteGuestView.findViewById<TextView>(R.id.tv_title).let { tv ->
                tv.text = String.format(
                        Locale.getDefault(),
                        getString(R.string.invite_guest_title),
                        guestFirstName,
                        guestLastName)
            }
            // The invitation template is filled with the formatted guest name, the pin code, the
            // activation code and the install link, in that order.
            inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg).let { tv ->
                tv.text = String.format(
                        Locale.getDefault(),
                        getString(R.string.invite_guest_msg),
                        getString(R.string.guest_name_format).format(guestFirstName, guestLastName),
                        pincode,
                        activationCode,
                        installLink
                )
            }
            // boldTwoWords receives the shown TextView together with the pin and activation codes,
            // and is called again after each later text change.
            boldTwoWords(requireContext(),
                    inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg), pincode, activationCode)

            // Built from the same template as the shown text, but kept as a plain String for
            // splitMessage and the send request.
            messageText = String.format(
                    Locale.getDefault(),
                    getString(R.string.invite_guest_msg),
                    getString(R.string.guest_name_format).format(guestFirstName, guestLastName),
                    pincode,
                    activationCode,
                    installLink
            )

            // The invitation is put on the clipboard as soon as the dialog is created, without a
            // button press. The safe call skips the copy if clipboardManager was never set.
            clipData = ClipData.newPlainText("text", inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg).text)
            clipboardManager?.setPrimaryClip(clipData!!)

            inviteGuestView.findViewById<TextView>(R.id.tv_cancel).setOneClickListener { textView ->
                dismiss()
            }

            // The checkbox state at the moment of the press picks the path: adjust first and then
            // send, or send right away.
            inviteGuestView.findViewById<TextView>(R.id.btn_copy_invite).setOneClickListener { textView ->
                if(inviteGuestView.findViewById<CheckBox>(R.id.checkbox_instant_invite).isChecked) {
                    adjustCheckInAndOutTime()
                } else {
                    sendGuestMessage()
                }
            }
            // Switching templates rewrites three things together: the shown text, messageText and
            // the clipboard. The instant-invite template takes no guest name, only the pin code,
            // activation code and link.
            inviteGuestView.findViewById<CheckBox>(R.id.checkbox_instant_invite).setOnCheckedChangeListener { compoundButton, isChecked ->
                if(isChecked){
                    inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg).let { tv ->
                        tv.text = String.format(
                                Locale.getDefault(),
                                getString(R.string.invite_guest_instant_invite_msg),
                                pincode,
                                activationCode,
                                installLink
                        )
                    }
                    boldTwoWords(requireContext(),
                            inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg), pincode, activationCode)

                    messageText = String.format(
                            Locale.getDefault(),
                            getString(R.string.invite_guest_instant_invite_msg),
                            pincode,
                            activationCode,
                            installLink
                    )

                    clipData = ClipData.newPlainText("text", inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg).text)
                    clipboardManager?.setPrimaryClip(clipData!!)
                } else {
                    // Unchecking restores the standard named template, the same one onCreateDialog
                    // uses.
                    inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg).let { tv ->
                        tv.text = String.format(
                                Locale.getDefault(),
                                getString(R.string.invite_guest_msg),
                                getString(R.string.guest_name_format).format(guestFirstName, guestLastName),
                                pincode,
                                activationCode,
                                installLink
                        )
                    }
                    boldTwoWords(requireContext(),
                            inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg), pincode, activationCode)

                    messageText = String.format(
                            Locale.getDefault(),
                            getString(R.string.invite_guest_msg),
                            getString(R.string.guest_name_format).format(guestFirstName, guestLastName),
                            pincode,
                            activationCode,
                            installLink
                    )

                    clipData = ClipData.newPlainText("text", inviteGuestView.findViewById<TextView>(R.id.tv_invite_msg).text)
                    clipboardManager?.setPrimaryClip(clipData!!)
                }
            }
        }
    }

    /**
     * Runs before onCreateDialog, so the guest fields, the clipboard manager and the install link
     * are ready when the text is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // orEmpty turns a missing key into an empty string, so the later format calls never
            // receive null.
            guestLastName = requireArguments().getString(LAST_NAME_KEY).orEmpty()
            guestFirstName = requireArguments().getString(FIRST_NAME_KEY).orEmpty()
            pincode = requireArguments().getString(PINCODE_KEY).orEmpty()
            activationCode = requireArguments().getString(ACTIVATION_CODE_KEY).orEmpty()
            reservId = requireArguments().getString(RESERV_ID_KEY).orEmpty()
        }

        "pincode and activationcode : $pincode $activationCode"

        (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(screenSize)

        clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager


        // The install link comes from a string resource and fills the last placeholder in both
        // templates.
        installLink = requireActivity().getString(R.string.link_app_install)
    }

    interface OnContentListener {
        fun onContentReceived(content: String)
    }

    /**
     * Wraps the given lambda in an OnContentListener and stores it in the listener field.
     */
    fun setContentListener(listener: (String) -> Unit) {
        this.listener = object : OnContentListener {
            override fun onContentReceived(content: String) {
                listener(content)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val params = dialog?.window?.attributes
        val deviceHeight = screenSize.y
        // The dialog is set to 90% of the display height, truncated to an integer; for example, a
        // height of 2000 px gives 1800.
        params?.height = (deviceHeight * 0.9).toInt()
        dialog?.window?.attributes = params as WindowManager.LayoutParams

        // Together with isCancelable false, this makes taps outside the dialog do nothing.
        dialog!!.setCanceledOnTouchOutside(false)

        // Observers are registered with the dialog fragment as lifecycle owner.
        observeResults()
    }

    /**
     * onStart registers the observers again each time it runs, so removing them here keeps a
     * stop-and-restart cycle from adding duplicate observers.
     */
    override fun onStop() {
        viewModel.userResult.removeObservers(this)
        viewModel.packageResult.removeObservers(this)
        viewModel.responseFailedResult.removeObservers(this)
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val LAST_NAME_KEY = "GUESTLASTNAME"
        private const val FIRST_NAME_KEY = "GUESTFIRSTNAME"
        private const val PINCODE_KEY = "GUESTPINCODE"
        private const val ACTIVATION_CODE_KEY = "GUESTACTIVATIONCODE"
        private const val RESERV_ID_KEY = "GUESTRESERVID"

        /**
         * The values go into the arguments Bundle rather than fields, so onCreate can read them
         * again if the fragment is recreated.
         */
        fun newInstance(
                guestLastName: String,
                guestFirstName: String,
                guestPincode: String,
                guestActivationCode: String,
                reservId: String
        ) = InviteGuestDialogFragment().apply {
            val bundle = Bundle()
            bundle.putString(LAST_NAME_KEY, guestLastName)
            bundle.putString(FIRST_NAME_KEY, guestFirstName)
            bundle.putString(PINCODE_KEY, guestPincode)
            bundle.putString(ACTIVATION_CODE_KEY, guestActivationCode)
            bundle.putString(RESERV_ID_KEY, reservId)
            arguments = bundle
        }
    }
}
