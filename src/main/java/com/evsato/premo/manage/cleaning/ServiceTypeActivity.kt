/*
 * Shows one cleaning product per category and lets the user pick one before choosing a room size.
 * On each resume it registers observers on the view model's product-list and failure results, then
 * posts a request for the "CLN" product list while a progress dialog shows. A successful response
 * is stored whole in mPayload and reduced by groupByCategory to one product per category2, which
 * fills the adapter and preselects the first entry. Item taps replace selectedProduct; Next sends
 * every product of that category, sorted by numeric additionalInfo1, with the timestamp extra to
 * SelectRoomSizeActivity. Observers are removed on pause, so the list is fetched again on every
 * return.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R as AppRes
import app.core.BaseActivity
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.cleaning.ServiceTypeAdapter
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.payment.ProductModel
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphButton

class ServiceTypeActivity: BaseActivity() {
    private val logTag : String = "ServiceTypeActivity"
    private val viewModel: PropertyViewModel by inject()

    /**
     * Full successful response, assigned only in the product-list observer, which is why Next
     * checks isInitialized before filtering it.
     */
    private lateinit var mPayload: ArrayList<ProductModel>
    private lateinit var mList: ArrayList<ProductModel>
    private lateinit var adapter: ServiceTypeAdapter
    /**
     * Set by item taps and by groupByCategory; Next does nothing while it is null.
     */
    private var selectedProduct: ProductModel? = null
    /**
     * Stays null when the intent has no "timestamp" extra.
     */
    private var timestamp: Long? = null
    private var navigating = false
    private var filteredList = arrayListOf<ProductModel>()

    private fun initViews() {
        adapter = ServiceTypeAdapter(object : ServiceTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, data: ProductModel) {
                selectedProduct = data
            }
        })
        findViewById<RecyclerView>(AppRes.id.recyclerView).apply {
            adapter = this@ServiceTypeActivity.adapter
        }
        if (intent.hasExtra("timestamp")) {
            timestamp = intent.getLongExtra("timestamp", 0L)
        }
        findViewById<TextView>(AppRes.id.tv_back).setOneClickListener {
            onBackPressed()
        }
        findViewById<NeumorphButton>(AppRes.id.btn_next).setOneClickListener {
            val product = selectedProduct ?: return@setOneClickListener
            if (!this::mPayload.isInitialized) return@setOneClickListener
            // Example: payload A(category2 X, info "3"), B(X, "1"), C(Y, "2") with A selected
            // gives [B, A] after the sort.
            val filterList = mPayload.filterTo(ArrayList()) { it.category2 == product.category2 }
            filterList.sortWith(InfoComparator)
            SelectRoomSizeActivity.start(this, selectedProduct, filterList, timestamp!!)
        }
    }

    private fun startCleaningFlow() {
        navigating = true
        showProgress(this)
        viewModel.fetchProductList("CLN")
    }

    /**
     * Descending by price, because b is compared against a.
     */
    private object PriceComparator : Comparator<ProductModel> {
        override fun compare(a: ProductModel, b: ProductModel): Int {
            return b.price.compareTo(a.price)
        }
    }

    private object InfoAscComparator : Comparator<ProductModel> {
        override fun compare(a: ProductModel, b: ProductModel): Int {
            // Values are compared as Ints, so "9" sorts before "10", unlike string order.
            return (a.additionalInfo1!!.toInt()).compareTo(b.additionalInfo1!!.toInt())
        }
    }

    private object InfoComparator : Comparator<ProductModel> {
        override fun compare(a: ProductModel, b: ProductModel): Int {
            // Same ascending order as InfoAscComparator; used for the list passed to
            // SelectRoomSizeActivity.
            return (a.additionalInfo1!!.toInt()).compareTo(b.additionalInfo1!!.toInt())
        }
    }

    // Keeps the product with the lowest additionalInfo1 of each category, most expensive first
    private fun groupByCategory(data: ArrayList<ProductModel>) {
        mList = arrayListOf()
        var categoryArray: ArrayList<String> = arrayListOf()

        data.forEach {
            if (!categoryArray.contains(it.category2)) {
                categoryArray.add(it.category2.toString())
            }
        }

        categoryArray.forEach { category ->
            filteredList = data.filterTo(ArrayList()) { it.category2 == category }
            filteredList.sortWith(InfoAscComparator)
            // After the ascending sort, index 0 is the product with the smallest additionalInfo1
            // in this category, e.g. "1" over "2".
            mList.add(filteredList[0])
        }
        // Example: representatives priced 30 and 50 end up as [50, 30].
        mList.sortWith(PriceComparator)
        // Preselecting lets Next work without a tap; an empty result keeps the earlier selection.
        if(mList.size>0) selectedProduct = mList[0]
        adapter.setItems(mList)
    }

    private fun removeObservers() {
        // Undoes both registrations from observeData so the next onResume does not attach a second
        // set.
        viewModel.productListResult.removeObservers(this)
        viewModel.responseFailedResult.removeObservers(this)
    }

    private fun observeData() {
        viewModel.productListResult.observe(this, Observer { result ->
            result?.let {
                val logMessage = "productListLiveData:: ${it.result.code} ${it.result.msg}"
                // Non-success codes leave mPayload and the list as they were, yet dismissDialog
                // below still closes the progress shown by startCleaningFlow.
                if (it.result.code == ResultCode.SUCCESS.value) {
                    mPayload = it.payload as ArrayList<ProductModel>
                    groupByCategory(mPayload)
                }
            }

            dismissDialog()
        })
        viewModel.responseFailedResult.observe(this, Observer { result ->
            val logMessage = "Observe userViewModel.responseFailedModel:: ${result.apiType} ${result.statusCode} ${result.message}"
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_type)
        initViews()
    }

    override fun onPause() {
        super.onPause()
        removeObservers()
    }

    override fun onResume() {
        super.onResume()
        observeData()
        // Observers are attached first, so the response to this delayed fetch reaches them.
        Handler(Looper.getMainLooper()).postDelayed({startCleaningFlow()}, 100L)
    }

    companion object {
        /**
         * StartTimeActivity passes the start time in epoch seconds.
         */
        fun launch(context: Context, time: Long) {
            val intent = Intent(context, ServiceTypeActivity::class.java).apply {
                putExtra("timestamp", time)
            }
            context.startActivity(intent)
        }
    }
}
