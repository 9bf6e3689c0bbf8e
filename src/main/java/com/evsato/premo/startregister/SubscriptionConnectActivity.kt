/*
 * Lists the current user's subscriptions and, on continue, stores the chosen one in CacheStore
 * before opening RegisterHubActivity. Observers are attached in onResume and detached in onPause.
 * Each resume clears subscriptionRequested and posts a delayed request that sets it, so only a
 * response arriving after that request fills the adapter. The request shows a progress dialog, and
 * either the success or the failure observer dismisses it.
 */
package com.evsato.premo.startregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.UserViewModel
import app.list.SubscriptionListAdapter
import app.places.model.Subscription
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.user.response.UserSubscriptionResponse
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphButton

class SubscriptionConnectActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SubscriptionConnectActivity::class.java))
        }
    }

    private val logTag = "SubscriptionConnectActivity"

    private val viewModel by viewModel<UserViewModel>()
    private lateinit var adapter: SubscriptionListAdapter

    private fun setupViews() {
        // The title is replaced only when the current property has a non-empty id; otherwise the
        // layout's own text stays.
        if (CacheStore.getCurrentProperty(this).id.isNotEmpty()) {
            val nameText = findViewById<TextView>(R.id.tv_title)
            nameText.text = CacheStore.getCurrentProperty(this).name
        }

        adapter = SubscriptionListAdapter(this)

        val recycler = findViewById<RecyclerView>(R.id.subscription_recyclerView)
        recycler.adapter = adapter

        findViewById<TextView>(R.id.tv_back).setOneClickListener {
            onBackPressed()
        }

        findViewById<NeumorphButton>(R.id.btn_continue_subscription).apply {
            // The button starts disabled and styled inactive, and this class itself never enables
            // it.
            isEnabled = false
            setButtonInactive(this)
            setOneClickListener {
                // The selected subscription is read twice. SubsId becomes the session key and
                // ProdCode the current token, and both are written before RegisterHubActivity is
                // launched.
                val subsId = adapter.getSelectedSubscription().SubsId
                val prodCode = adapter.getSelectedSubscription().ProdCode
                CacheStore.setSessionKey(subsId)
                CacheStore.setCurrentToken(prodCode)
                RegisterHubActivity.launch(this@SubscriptionConnectActivity)
            }
        }
    }


    /**
     * A null payload gives an empty list. A null element still gives an item, with empty strings,
     * status 0 and an empty prodCode.
     */
    private fun toSubscriptionItems(payload: ArrayList<SubscriptionModel>?): ArrayList<Subscription> {
        return ArrayList<Subscription>().also {dest ->
            if (payload != null) {
                for (source in payload) {
                    // expireTime is treated as seconds and scaled to the milliseconds format()
                    // expects. For example, 86400 becomes 86400000, which is 1970.01.02 in UTC; a
                    // null source or time gives 0, the epoch day in the device time zone.
                    val end = (source?.expireTime ?: 0L) * 1000
                    // The pattern gives year.month.day in the default locale, and a new formatter
                    // is built for each element.
                    val formatter = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                    val item = Subscription(
                        subsId = source?.subsId ?: "",
                        prodCode = source?.prodCode ?: "",
                        subsName = source?.subsName ?: "",
                        status = source?.status ?: 0,
                        endDate = formatter.format(end),
                        propertyName = source?.property?.name ?: ""
                    )
                    dest.add(item)
                }
            }
        }
    }

    /**
     * Both observers are removed on pause so that observeData, which passes new lambdas on every
     * resume, does not leave two observers on the same LiveData.
     */
    private fun removeObservers() {
        viewModel.apply {
            subscriptionResult.removeObservers(this@SubscriptionConnectActivity)
            failureResult.removeObservers(this@SubscriptionConnectActivity)
        }
    }

    /**
     * Set true only just before a request. A subscriptionResult that arrives while it is false,
     * such as the last value LiveData redelivers when observe is called, leaves the list
     * untouched.
     */
    private var subscriptionRequested = false

    private fun requestUserSubscriptions() {
        subscriptionRequested = true
        showProgress(this)

        // The cached user must exist here; if currentUser is null, the !! throws.
        val userModel = CacheStore.currentUser!!
        val uid = userModel.id
        viewModel.getUserSubscription(uid)
    }

    private fun observeData() {
        viewModel.apply {
            subscriptionResult.observe(this@SubscriptionConnectActivity, Observer<UserSubscriptionResponse> { response ->
                val logMessage = "Observe userSubscriptionLiveData::${response.result.code} ${response.result.msg} ${ResultCode.nameOf(response.result.code)} $subscriptionRequested"

                if (subscriptionRequested) {
                    // Cleared on the first accepted response, so later redeliveries of the same
                    // value are ignored.
                    subscriptionRequested = false

                    // A non-success code leaves the current list as it is and shows no message.
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        val items = toSubscriptionItems(response.payload)
                        adapter.setItems(items)
                    }

                }

                // Runs whether or not the response was accepted.
                dismissDialog()
            })

            failureResult.observe(this@SubscriptionConnectActivity, Observer<ResponseFailedModel> { responseFailedModel ->
                val logMessage = "Observe responseFailedModel::${responseFailedModel.apiName} ${responseFailedModel.result.code} ${responseFailedModel.result.msg} ${ResultCode.nameOf(responseFailedModel.result.code)}"
                // Failure only closes the dialog. The flag stays true, so the next
                // subscriptionResult will still be applied.
                dismissDialog()
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_connect)
        setupViews()
    }

    override fun onPause() {
        removeObservers()
        super.onPause()
    }

    override fun onResume() {
        observeData()

        // Cleared after observe so that a value redelivered during observe is ignored.
        subscriptionRequested = false

        // The request runs 500 ms later on the main handler, and the !! assumes BaseActivity
        // provides that handler.
        getMainHandler()!!.postDelayed({
            requestUserSubscriptions()
        }, 500)

        super.onResume()
    }
}
