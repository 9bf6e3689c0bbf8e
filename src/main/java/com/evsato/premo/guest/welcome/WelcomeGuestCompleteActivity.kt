/*
 * Shows a completion screen for one guest reservation. It reads the wanted reservation id from the
 * launch intent, asks the view model for the current user's reservations, and, when the observed
 * result contains that id, fills in the title and stay period and stores the id in the cache. The
 * check-in button then opens the guest home screen with the matched id. The title and period stay
 * invisible until a match arrives, so a missing or unmatched id leaves them hidden.
 */
package com.evsato.premo.guest.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.data.viewmodel.device.UserViewModel
import com.evsato.premo.R
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.guestreservation.response.GuestReservationResponse
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WelcomeGuestCompleteActivity : BaseActivity() {

    private val logTag = "WelcomeGuestCompleteActivity"
    private val viewModel: UserViewModel by viewModel()

    private var reservation: GuestReservationModel? = null
    private var reservId: String = ""

    private var requestedReservId: String? = null

    companion object {
        private const val RESERV_ID_KEY = "reservId"

        fun start(context: Context) {
            val intent = Intent(context, WelcomeGuestCompleteActivity::class.java)
            // Clearing the task makes this screen the only one in the back stack, in both start
            // variants.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        fun startWithReservId(context: Context, reservId: String) {
            val intent = Intent(context, WelcomeGuestCompleteActivity::class.java)
            intent.putExtra(RESERV_ID_KEY, reservId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_guest_complete)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        findViewById<TextView>(ViewIds.tv_title).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.tv_period).visibility = View.INVISIBLE

        // A missing extra becomes an empty string, so it can only match a reservation whose id is
        // also empty.
        requestedReservId = intent.getStringExtra(RESERV_ID_KEY) ?: ""

        findViewById<NeumorphButton>(ViewIds.btn_check_in).setOneClickListener {
            // reservId is still empty if the button is pressed before a matching reservation
            // arrived, and CacheStore.getData() must be non-null here or the !! throws.
            GuestMainActivity.startWithReservation(context = this, userId = CacheStore.getData()!!.id, reservId = reservId)
            finish()
        }
    }

    private fun requestReservation(userId: String) {
        viewModel.getGuestReservation(userId)
    }

    private fun observeViewModel() {
        // Every payload entry is compared with the requested id; if several match, the last one
        // decides the shown text and the saved id.
        viewModel.guestReservationResult.observe(this, Observer<GuestReservationResponse?> { result ->
            result?.payload?.forEach {
                if (requestedReservId == it.reservId) {
                    this.reservation = it
                    this@WelcomeGuestCompleteActivity.reservId = this.reservation!!.reservId!!

                    findViewById<TextView>(ViewIds.tv_title).run {
                        visibility = View.VISIBLE
                        text = String.format(Locale.getDefault(), getString(R.string.welcome_guest_complete_title), this@WelcomeGuestCompleteActivity.reservation!!.propName)
                    }

                    findViewById<TextView>(ViewIds.tv_period).visibility = View.VISIBLE
                    // checkIn and checkOut are treated as seconds and multiplied by 1000 into the
                    // milliseconds Date expects, so 1,700,000,000 becomes 1,700,000,000,000 ms.
                    val period = "${SimpleDateFormat(getString(R.string.mid_date_format), Locale.getDefault()).format(Date(this.reservation!!.checkIn * 1000))}" +
                            " - ${SimpleDateFormat(getString(R.string.mid_date_format), Locale.getDefault()).format(Date(this.reservation!!.checkOut * 1000))}"
                    findViewById<TextView>(ViewIds.tv_period).text = String.format(Locale.getDefault(), period)

                    // The matched id is kept in the cache on each successful match.
                    CacheStore.saveReservId(this.reservId, this)
                }
            }
        })

        viewModel.failureResult.observe(this, Observer<ResponseFailedModel?> {
            if (it != null) {
                // The failure details are put together but not reported anywhere
                @Suppress("UNUSED_VARIABLE")
                val failMessage = "userViewModel Fail : ${it.errorCode} + ${it.message} + ${it.statusCode}"
            }
        })

        // The request is sent only after both observers are registered, so its result reaches
        // them; CacheStore.getData() must be non-null at this point.
        requestReservation(userId = CacheStore.getData()!!.id)
    }

    /**
     * The empty body makes the system back button do nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
