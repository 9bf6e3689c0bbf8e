/*
 * Shows the extras that can be added to a chosen cleaning product, keeps a running price and a map
 * from product code to quantity, and passes that selection on to PolicyTermsActivity. onCreate
 * reads the intent before bindViews, because bindViews prints the total and hands the product's
 * bundles to the adapter. The adapter reports each quantity step through its listener, which
 * updates the total and the map together. The property address is geocoded on a worker thread and
 * written back on the UI thread.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import app.core.BaseActivity
import app.database.CacheStore
import app.ui.util.AppUtils
import app.cleaning.ExtrasAdapter
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.payment.ProductModel
import kotlinx.android.synthetic.main.activity_extras.*
import java.io.IOException
import java.util.Locale

class ExtrasActivity : BaseActivity() {
    private lateinit var adapter: ExtrasAdapter
    private lateinit var selectedProduct: ProductModel
    /**
     * Search order for findMatchingProdCode; the first entry that qualifies wins.
     */
    private lateinit var payloadItems: ArrayList<ProductModel>
    private var timestamp: Long? = null
    /**
     * Maps a product code to its quantity as text. It starts with the matched base product at "1",
     * and an entry leaves when its quantity reaches "0".
     */
    private val selectedQuantities = HashMap<String, String>()
    /**
     * Starts at the selected product's price and moves by one item price for each adapter step.
     */
    private var total = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extras)
        readIntentExtras()
        bindViews()

        // CacheStore is read here on the main thread; only the address lookup runs on the thread.
        val property = CacheStore.getCurrentProperty(this)
        val propertyName =
            property.name
        Thread {
            val propertyAddress: String = getCurrentAddress(property)
            runOnUiThread {
                // The activity may have finished while the lookup ran, so the label is only
                // touched if the activity still exists.
                if (!isDestroyed) cleaning_location.text = String.format(
                    Locale.getDefault(),
                    "%s\n%s",
                    propertyName,
                    propertyAddress
                )
            }
        }.start()
    }

    private fun readIntentExtras() {
        // Both casts throw if the extra is absent. The timestamp instead falls back to 0, so it is
        // never null after this.
        selectedProduct = intent.getSerializableExtra(KEY_SELECTED_ITEM) as ProductModel
        payloadItems = intent.getSerializableExtra(KEY_PAYLOAD) as ArrayList<ProductModel>
        timestamp = intent.getLongExtra(KEY_TIMESTAMP, 0)
        total = selectedProduct.price
        selectedQuantities.put(findMatchingProdCode(), "1")
    }

    private fun bindViews() {
        price.text = String.format(
            Locale.getDefault(),
            getString(R.string.cleaning_manager_symbol),
            AppUtils.instance.formatNumber(total)
        )
        adapter = ExtrasAdapter(object : ExtrasAdapter.OnExtrasChangeListener {
            override fun onQuantityChanged(
                container: View,
                operator: String,
                price: Double,
                prodCode: String,
                quantity: String
            ) {
                // The price is updated before the map, so the display follows every step,
                // including the one that drops an item to zero.
                updatePrice(operator, price)
                selectedQuantities.put(prodCode, quantity)
                // Putting and then removing keeps zero quantities out of what the next screen
                // receives.
                if (quantity == "0")
                    selectedQuantities.remove(prodCode)
            }
        })
        recyclerView.adapter = adapter
        adapter.setItems(selectedProduct.bundles!!)
        tv_back.setOneClickListener {
            onBackPressed()
        }
        btn_next.setOneClickListener {
            // product codes and quantities are passed on as ';'-separated lists
            var key = ""
            var value = ""
            // Keys and values are read from the same unmodified HashMap, so position n in both
            // strings belongs to the same item. For example, {A=1, B=2} gives "A;B" and "1;2", and
            // the substring calls strip the trailing ';'.
            for (code in selectedQuantities.keys) {
                key = key + code + ";"
            }
            for (count in selectedQuantities.values) {
                value = value + count + ";"
            }
            PolicyTermsActivity.start(
                this,
                key.substring(0, key.length - 1),
                value.substring(0, value.length - 1),
                timestamp!!
            )
        }
    }

    /**
     * A null or unknown operator leaves the total unchanged but still redraws the label. For
     * example, a total of 50.0 with "+" and 10.0 becomes 60.0.
     */
    private fun updatePrice(operator: String?, pr: Double) {
        operator?.let {
            when (operator) {
                "+" -> total += pr
                "-" -> total -= pr
            }
        }
        price.text = String.format(
            Locale.getDefault(),
            getString(R.string.cleaning_manager_symbol),
            AppUtils.instance.formatNumber(total)
        )
    }

    /**
     * Geocoder lookups block, which is why this runs off the UI thread. gpsCoordinate only decides
     * whether to look up; the query itself uses latitude and longitude. Returns the first line of
     * the first result, or "" when the coordinate is empty, the lookup throws IOException, or
     * nothing is found.
     */
    private fun getCurrentAddress(property: PropertyModel): String {
        val strAddress: String
        var addresses: List<Address>
        strAddress = ""
        val geoCoordinate =
            property.gpsCoordinate
        if (geoCoordinate!!.isEmpty().not()) {
            val geocoder = Geocoder(this, Locale.getDefault())
            try {
                addresses = geocoder.getFromLocation(
                    property.latitude,
                    property.longitude,
                    1
                )
            } catch (e: IOException) {
                return strAddress
            }
            if (addresses.isNotEmpty()) {
                return addresses[0].getAddressLine(0)
            }
        }
        return strAddress
    }

    /**
     * Returns the code of the first payload item whose additionalInfo1, read as an integer, is at
     * least the selected product's value. A selected 3 against payload values 2, 4, 5 picks the
     * item with 4. A non-numeric value throws NumberFormatException, and "" is returned when
     * nothing qualifies.
     */
    private fun findMatchingProdCode(): String {
        for (product in payloadItems) {
            if (selectedProduct.additionalInfo1!!.toInt() <= product.additionalInfo1!!.toInt())
                return product.prodCode.toString()
        }
        return ""
    }

    /**
     * The keys are private, so start is the way to build an intent this activity can read.
     */
    companion object Starter {
        fun start(
            context: Context, selectedItem: ProductModel,
            payload: ArrayList<ProductModel>, timestamp: Long
        ) {
            val starter = Intent(context, ExtrasActivity::class.java)
            starter.putExtra(KEY_SELECTED_ITEM, selectedItem)
            starter.putExtra(KEY_PAYLOAD, payload)
            starter.putExtra(KEY_TIMESTAMP, timestamp)
            context.startActivity(starter)
        }

        private const val KEY_SELECTED_ITEM = "selectedItem"
        private const val KEY_PAYLOAD = "payload"
        private const val KEY_TIMESTAMP = "timestamp"
    }
}
