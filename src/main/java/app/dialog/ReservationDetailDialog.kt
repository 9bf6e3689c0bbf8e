/*
 * Shows a non-cancellable dialog with the details of one reservation, chosen by the id given to
 * newInstance. The id travels through the fragment arguments, is read back in onCreate, and is
 * used in onCreateDialog to find the reservation in the cached dashboard of the current property.
 * When it is found, the guest photo, name, stay dates, party counts, phone number and payout fill
 * the inflated layout. The close label is the only way out: it reports "Close" to the listener set
 * through setContentListener, then dismisses, so that setter must be called before the user can
 * tap close.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import com.bumptech.glide.Glide
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReservationDetailDialog : BaseDialogFragment() {
    private var reservId : String = ""

    companion object {
        private const val RESERVATION_ID_KEY = "reservId"

        /**
         * The id goes into the arguments bundle rather than a field, so the framework can restore
         * it when it recreates the fragment.
         */
        fun newInstance(reservId : String) : ReservationDetailDialog{
            val bundle = Bundle()
            bundle.putString(RESERVATION_ID_KEY, reservId)
            val dialog = ReservationDetailDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    private lateinit var listener : ContentListener

    interface ContentListener {
        fun accept(content: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, toString on the null result gives the text "null", which
        // then matches no reservation.
        reservId = requireArguments().getString(RESERVATION_ID_KEY).toString()
        val message = "onCreate::ReservId:$reservId"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_calendar_detail, null)

        // Together with setCanceledOnTouchOutside in onStart, this blocks both back and outside
        // taps, leaving the close label as the only exit.
        isCancelable = false

        builder.setView(view)
        val dialog = builder.create()
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Any exception while filling the views is only printed; the dialog still opens with the
        // layout's default content, and the close label below is still wired.
        try {
            val reserv = findReservation(reservId)
            if (reserv != null) {
                val guestImage = reserv.guestImage

                val guestFName = reserv.guestFirstName
                val guestLName = reserv.guestLastName

                val checkIn = reserv.checkIn
                val checkOut = reserv.checkOut

                val guestAdults = reserv.guestAdults
                val guestChildren = reserv.guestChildrens
                val guestInfant = reserv.guestInfants

                val guestPhoneNumber = reserv.guestPhoneNo

                val totalAmount = reserv.payoutAmountFormatted

                val guestImageView = view.findViewById<View>(ViewIds.guest_image) as ImageView

                // The ic_person drawable shows while the image loads and replaces it if loading
                // fails; the picture is center-cropped and then cut to a circle.
                Glide.with(requireContext()).load(guestImage).centerCrop().circleCrop()
                    .error(R.drawable.ic_person).placeholder(R.drawable.ic_person).into(guestImageView)

                val nameStringFormat: String = getString(R.string.guest_name_format)
                // First and last name fill the two arguments of the name format resource.
                val guestName = String.format(Locale.getDefault(), nameStringFormat, guestFName, guestLName)
                view.findViewById<TextView>(ViewIds.profile_name).text = guestName

                val msToSecond = 1000L

                val formatter: java.text.DateFormat = SimpleDateFormat(getString(R.string.date_format), Locale.getDefault())
                // checkIn and checkOut are in seconds, while Date takes milliseconds, so
                // 1,700,000,000 becomes 1,700,000,000,000.
                val checkInStr = formatter.format(Date(checkIn * msToSecond))
                val checkOutStr = formatter.format(Date(checkOut * msToSecond))

                val visitingStr = String.format(Locale.getDefault(), requireContext().getString(R.string.dialog_calendar_detail_visiting_time), checkInStr, checkOutStr)
                view.findViewById<TextView>(ViewIds.profile_date).text = visitingStr

                // A count of zero hides its row; otherwise VISIBLE is set explicitly and the count
                // fills the row's format string. The same rule applies to children and infants
                // below.
                if (guestAdults == 0) {
                    view.findViewById<TextView>(ViewIds.guest_adult_detail).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(ViewIds.guest_adult_detail).visibility = View.VISIBLE
                    view.findViewById<TextView>(ViewIds.guest_adult_detail).text = String.format(Locale.getDefault(), requireContext().getString(R.string.dialog_calendar_detail_adult_num), guestAdults)
                }

                if (guestChildren == 0) {
                    view.findViewById<TextView>(ViewIds.guest_children_detail).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(ViewIds.guest_children_detail).visibility = View.VISIBLE
                    view.findViewById<TextView>(ViewIds.guest_children_detail).text = String.format(Locale.getDefault(), requireContext().getString(R.string.dialog_calendar_detail_children_num), guestChildren)
                }

                if (guestInfant == 0) {
                    view.findViewById<TextView>(ViewIds.guest_infant_detail).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(ViewIds.guest_infant_detail).visibility = View.VISIBLE
                    view.findViewById<TextView>(ViewIds.guest_infant_detail).text = String.format(Locale.getDefault(), requireContext().getString(R.string.dialog_calendar_detail_infant_num), guestInfant)
                }
                view.findViewById<TextView>(ViewIds.guest_phone_number_detail).text = guestPhoneNumber
                view.findViewById<TextView>(ViewIds.guest_earnings_detail).text = totalAmount
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val closeView = view.findViewById<TextView>(ViewIds.tv_close) as TextView
        closeView.setOneClickListener {
            listener.accept("Close")
            dismiss()
        }

        return dialog
    }

    // Looks the reservation up among the current and the upcoming guests of the current property.
    private fun findReservation(reservId: String): PropertyReservationModel? {
        val property = CacheStore.getCurrentProperty(requireContext())
        val propertyId = property.id

        val dashboardModel: PropertyDashboardModel = CacheStore.buildDashboard(propertyId)

        val currentReserv: PropertyReservationModel? = dashboardModel.currentReservedGuest
        val futureReservation = dashboardModel.nextReservedGuest

        // A current guest with a different id still falls through to the upcoming list.
        if (currentReserv != null && reservId == currentReserv.reservId) {
            return dashboardModel.currentReservedGuest

        } else if (dashboardModel.nextReservedGuest != null) {
            for (futureReserv in futureReservation!!) {
                if (futureReserv.reservId == reservId) {
                    return futureReserv
                }
            }
        }
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists by now because onCreateDialog has already run.
        this.dialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Wraps the lambda so the close click can call it through ContentListener; it must be called
     * before close is tapped, because listener is lateinit.
     */
    fun setContentListener(listener: (String) -> Unit) {
        this.listener = ListenerWrapper(listener)
    }
}
