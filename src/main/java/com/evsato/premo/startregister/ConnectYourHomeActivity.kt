/*
 * Lets the signed-in host pick one of their synced properties while registering a hub. Each
 * onResume registers LiveData observers and, after 500 ms, asks the view model to synchronize
 * listings using the access token and account from the launching intent. A success payload fills
 * the adapter, and a failed result shows a dialog. onPause removes the observers and cancels the
 * pending sync. Continuing stores the selected property as current, requests a reservation update
 * for the user and opens the naming screen. The waitingForResponse flag, shared by the requests
 * and the observers, decides whether a list result is applied.
 */
package com.evsato.premo.startregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.dialog.ConnectFailDialog
import app.list.PropertyListAdapter
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.listing.AirbnbSynchronizeListingBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateReservationBodyModel
import kotlinx.android.synthetic.main.activity_connect_your_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ConnectYourHomeActivity : BaseActivity() {
    private val logTag = "ConnectYourHomeActivity"
    private val viewModel: PropertyViewModel by viewModel()
    private lateinit var adapter: PropertyListAdapter
    private var preSource: String? = null
    private var hostId: String = ""
    private var airbnbAccessToken: String = ""
    private var airbnbAccount: String = ""
    private var airbnbUserId: String = ""
    private var syncJob: Job? = null

    /**
     * Set true when a sync or reservation update is sent or Continue is clicked, and cleared by
     * whichever observer handles the response or failure. A list result only changes the adapter
     * or shows the no-property dialog while this is true.
     */
    private var waitingForResponse = false

    private fun setupViews() {
        btn_continue.isEnabled = false
        setButtonInactive(btn_continue)
        adapter = PropertyListAdapter(this)
        home_recyclerView.adapter = adapter
        tv_back.setOneClickListener { onBackPressed() }
        btn_continue.setOneClickListener {
            waitingForResponse = true
            saveSelectedProperty()
        }
    }

    private fun navigateToNameYourCastle() {
        NameYourCastleCompleteActivity.launch(this, adapter.getSelectedProperty())
    }

    /**
     * The reservation update is only started here, and the naming screen opens without waiting for
     * its result. The non-null assertion throws if no user is cached.
     */
    private fun saveSelectedProperty() {
        val selectedProperty = adapter.getSelectedProperty()
        val currentUserId = CacheStore.currentUser!!.id
        CacheStore.setCurrentProperty(selectedProperty.id, this@ConnectYourHomeActivity)
        updatePropertyReservation(currentUserId)
        navigateToNameYourCastle()
    }

    private fun syncListings() {
        // With no cached user, the host id becomes an empty string and is still sent.
        hostId = CacheStore.currentUser?.id ?: ""
        val body = AirbnbSynchronizeListingBodyModel()
        body.hostId = hostId
        body.airBnBAccessToken = airbnbAccessToken
        body.airBnBAccount = airbnbAccount
        syncAirbnbListings(body)
        val message = "CurrentUser id : ${hostId} "
    }

    private fun observeLiveData() {
        viewModel.synchronizeListResult.observe(this, { response ->
            response?.let { model ->
                val message = "Observe propertyAirbnbUpdateReservationLiveData:" + model.result.code +
                        " " + ResultCode.nameOf(model.result.code) + " " + model.result.msg

                // A success code with a payload replaces the adapter items; a success with a null
                // payload, or any other code, shows the no-property dialog. Progress is dismissed
                // for every emission, including a null response.
                if (waitingForResponse) {
                    when {
                        model.result.code == ResultCode.SUCCESS.value &&
                                model.payload != null -> adapter.setItems(model.payload!!)
                        else -> {
                            showNoPropertyDialog()
                        }
                    }
                    waitingForResponse = false
                }
            }
            dismissDialog()
        })
        viewModel.syncResult.observe(this, { model ->
            val message = "Observe propertyAirbnbUpdateReservationLiveData::" + model.result.code +
                    " " + ResultCode.nameOf(model.result.code) + " " + model.result.msg

            if (waitingForResponse) {
                waitingForResponse = false
            }
            dismissDialog()
        })
        // A failure from either request ends the wait and hides progress without telling the user.
        viewModel.responseFailedResult.observe(this, { model ->
            waitingForResponse = false
            dismissDialog()
        })
    }

    private fun removeObservers() {
        viewModel.synchronizeListResult.removeObservers(this)
        viewModel.syncResult.removeObservers(this)
        viewModel.responseFailedResult.removeObservers(this)
    }


    private fun syncAirbnbListings(airbnbSynchronizeListingBodyModel: AirbnbSynchronizeListingBodyModel) {
        waitingForResponse = true
        showProgress(this)
        viewModel.synchronizeAirbnbListing(airbnbSynchronizeListingBodyModel)
    }

    private fun updatePropertyReservation(userId: String) {
        waitingForResponse = true
        showProgress(this)
        val propertyUpdateReservationBodyModel = PropertyUpdateReservationBodyModel()
        propertyUpdateReservationBodyModel.userId = userId
        viewModel.updateAirbnbReservation(propertyUpdateReservationBodyModel)
    }

    private fun showNoPropertyDialog() {
        ConnectFailDialog.newInstance(
            title = this.getString(R.string.connect_your_home_fail_no_property_title),
            msg = this.getString(R.string.connect_your_home_fail_no_property_msg),
            click = View.OnClickListener { openLinkWithAirbnb() }
        )
            .show(supportFragmentManager, "connectYourHomeFailDialogFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_your_home)
        // The tokens are read only when the pre extra exists, which start always adds; otherwise
        // they stay empty. A missing token extra becomes the text "null" through toString.
        if (intent.hasExtra("pre")) {
            preSource = intent.getStringExtra("pre")
            airbnbAccessToken = intent.getStringExtra("airbnbAccessToken").toString()
            airbnbAccount = intent.getStringExtra("airbnbAccount").toString()
            airbnbUserId = intent.getStringExtra("airbnbUserId").toString()
        }
        setupViews()
    }

    /**
     * Observers are removed here and added again in onResume, so each resume has a single set of
     * observers and no callbacks arrive while paused.
     */
    override fun onPause() {
        super.onPause()
        removeObservers()
        syncJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        observeLiveData()

        // Each resume starts a fresh listing sync after 500 ms. The pending sync is cancelled in
        // onPause, so it does not run if the screen is left within that delay.
        syncJob = GlobalScope.launch(Dispatchers.Main) {
            delay(500L)
            syncListings()
        }
    }

    companion object {
        fun start(
            context: Context,
            airbnbAccessToken: String = "",
            airbnbAccount: String = "",
            airbnbUserId: String = ""
        ) {
            val intent = Intent(context, ConnectYourHomeActivity::class.java)
            // This marker extra is what onCreate checks before reading the other three values.
            intent.putExtra("pre", "Register Hub")
            intent.putExtra("airbnbAccessToken", airbnbAccessToken)
            intent.putExtra("airbnbAccount", airbnbAccount)
            intent.putExtra("airbnbUserId", airbnbUserId)
            context.startActivity(intent)
        }

    }
}
