/*
 * Shows a confirmation dialog for cancelling one cleaning appointment and reports the outcome to a
 * CancelListener. The item and price come in through the arguments bundle and are read in
 * onCreate; onCreateDialog builds the view and registers two result observers on the hosting
 * activity. Tapping cancel shows progress, closes the dialog and then sends the request, so the
 * observers stay tied to the activity and outlive the dialog. Whichever result arrives first
 * (success response or failure) notifies the listener, clears isRequestingCancel and removes both
 * observers.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.BaseDialogFragment
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.property.body.PropertyCleaningCancelBodyModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningHistoryModel
import com.evsato.premo.sdk.api.model.property.response.cleaning.CleaningCancelResponse
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

/**
 * The listener arrives through the constructor, while the item and price travel in the arguments
 * bundle set by create.
 */
class CancelCleaningDialog(clickListener: CancelListener): BaseDialogFragment() {

    interface CancelListener{
        fun onFailure(msg : String)
        fun onSuccess()
    }

    private val mListener: CancelListener = clickListener

    private val viewModel: PropertyViewModel by viewModel()

    private var cleaningHistory: CleaningHistoryModel? = null

    private var price: String = ""

    /**
     * Set just before the request is sent and cleared by whichever result handler fires first;
     * while false, both handlers ignore incoming values.
     */
    private var isRequestingCancel: Boolean = false

    companion object {
        private const val ARG_ITEM = "item"
        private const val ARG_PRICE = "price"

        /**
         * Callers should use this factory so the item and price are in the arguments that onCreate
         * reads.
         */
        fun create(item: CleaningHistoryModel, price: String, clickListener: CancelListener): CancelCleaningDialog {
            val args = Bundle().apply {
                putSerializable(ARG_ITEM, item)
                putString(ARG_PRICE, price)
            }
            return CancelCleaningDialog(clickListener).apply { arguments = args }
        }
    }

    private fun sendCancelRequest(mPropertyId: String, mPropertyCleaningCancelBodyModel: PropertyCleaningCancelBodyModel) {
        isRequestingCancel = true
        viewModel.cancelCleaningService(mPropertyId, mPropertyCleaningCancelBodyModel)
    }

    // Drops the live data observers owned by this fragment
    private fun clearObservers() {
        // Passing this fragment as owner only removes observers registered with the fragment's
        // lifecycle, not the activity-owned ones added in observeCancelResults.
        viewModel.cleaningCancelResult.removeObservers(this)
        viewModel.responseFailedResult.removeObservers(this)
    }

    // This dialog's own observers. The activity observes the same shared LiveData, so only these
    // two may be removed.
    private var cancelResultObserver: Observer<CleaningCancelResponse>? = null
    private var failedResultObserver: Observer<ResponseFailedModel>? = null

    // Drops the two observers this dialog registered with the activity
    private fun removeActivityObservers() {
        // removeObserver takes the exact instance, which is why each observer is kept in a field
        // when it is registered.
        cancelResultObserver?.let { viewModel.cleaningCancelResult.removeObserver(it) }
        failedResultObserver?.let { viewModel.responseFailedResult.removeObserver(it) }
    }

    private fun observeCancelResults() {
        viewModel.cleaningCancelResult.observe(requireActivity(), Observer<CleaningCancelResponse> { result ->
            if (result != null) {
                hideProgress()
                if (isRequestingCancel) {
                    // Any code other than ResultCode.SUCCESS.value counts as a failure, and the
                    // server message goes to onFailure.
                    if (result.result.code == ResultCode.SUCCESS.value) {
                        Log.d(tag, "Dialog Cleaning Cancel Event : ${result.result.msg}")
                        mListener.onSuccess()
                    } else {
                        mListener.onFailure(result.result.msg)
                    }
                    isRequestingCancel = false
                    removeActivityObservers()
                }
            }
        }.also { cancelResultObserver = it })
        viewModel.responseFailedResult.observe(requireActivity(), Observer<ResponseFailedModel> { result ->
            hideProgress()
            if (isRequestingCancel) {
                mListener.onFailure(result.result.msg)
                isRequestingCancel = false
                removeActivityObservers()
            }
        }.also { failedResultObserver = it })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_cancel_appointment, null)

        // With this false, the back button does not close the dialog.
        isCancelable = false
        builder.setView(view)
        val dialog: Dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Registered before any click, so the response is handled even though the dialog is
        // dismissed before the request goes out.
        observeCancelResults()

        //메세지 설정
        val tv_message: TextView = view.findViewById(R.id.tv_description)
        // The price string fills the placeholder in the description text; a missing argument
        // leaves it empty.
        tv_message.text = String.format(Locale.getDefault(), getString(R.string.cancel_appointment_desc), price)

        //예약취소 클릭
        val tv_cancel: TextView = view.findViewById(R.id.btn_cancel)
        tv_cancel.setOneClickListener {
            setProgressDialogFor(requireActivity())
            val body = PropertyCleaningCancelBodyModel()
            // The non-null assertion throws if the dialog was built without an item argument.
            body.cleanId = cleaningHistory!!.cleanId
            // Closing comes first; the progress dialog stays attached to the activity until a
            // result handler calls hideProgress.
            dismiss()
            sendCancelRequest(
                CacheStore.getCurrentProperty(requireContext()).id, body
            )
        }

        //닫기 클릭
        val tv_close: TextView = view.findViewById(R.id.tv_back)
        tv_close.setOneClickListener {
            dismiss()
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The cast is nullable, so a missing item leaves cleaningHistory null instead of
            // throwing here.
            cleaningHistory = requireArguments().getSerializable(ARG_ITEM) as CleaningHistoryModel?
            price = requireArguments().getString(ARG_PRICE) ?: ""
        }
    }

    override fun onStart() {
        super.onStart()
        clearObservers()
    }

    override fun onResume() {
        super.onResume()
        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.setLayout(width, height)
        // Lets a tap outside the window close the dialog.
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // While a request is pending, the observers stay registered so the result still reaches
        // the listener after the view is gone; the handlers then remove them.
        if (!isRequestingCancel) removeActivityObservers()
    }
}
