/*
 * Lets the user pick a room size on a seek bar and matches it to one of the cleaning products
 * passed in through Launcher.start, whose additionalInfo1 values serve as ascending upper size
 * limits. onCreate reads the extras and preferences first, then setupContent restores the size
 * last saved for the current property, picks the matching product and fills in price, description
 * and included bundle items. The seek bar listener repeats that matching on every move. The next
 * button saves the size and opens either ExtrasActivity or PolicyTermsActivity, while the property
 * address is geocoded on a background thread and posted back to the UI.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.BaseActivity
import app.database.CacheStore
import app.ui.util.AppUtils
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.payment.BundleProductModel
import com.evsato.premo.sdk.api.model.property.payment.ProductModel
import soup.neumorphism.NeumorphButton
import java.io.IOException
import java.util.Locale

class SelectRoomSizeActivity : BaseActivity() {

    /**
     * readIntentExtras reads these same keys back, with the product and the list coming back
     * through getSerializableExtra.
     */
    companion object Launcher {
        private const val KEY_SELECTED_ITEM = "selectedItem"
        private const val KEY_PAYLOAD = "payload"
        private const val KEY_TIMESTAMP = "timestamp"

        /**
         * selectedItem is only the starting choice; setupContent may replace it with the product
         * that fits the saved size.
         */
        fun start(
            context: Context,
            selectedItem: ProductModel?,
            payload: ArrayList<ProductModel>,
            timestamp: Long
        ) {
            val intent = Intent(context, SelectRoomSizeActivity::class.java)
            intent.putExtra(KEY_SELECTED_ITEM, selectedItem)
            intent.putExtra(KEY_PAYLOAD, payload)
            intent.putExtra(KEY_TIMESTAMP, timestamp)
            context.startActivity(intent)
        }
    }

    private var selectedProduct: ProductModel? = null
    private var products: ArrayList<ProductModel>? = null
    private var price: Double = 0.0
    /**
     * Seek bar maximum, taken from the last product's limit; reaching it means a size beyond every
     * priced product.
     */
    private var maxSize: Int = 0
    /**
     * Code forwarded to PolicyTermsActivity; it is not updated when the bar reaches maxSize, but
     * the next button is disabled there.
     */
    private var prodCode:String? = null
    /**
     * Size written to preferences under the current property's id when next is pressed; set to 1
     * when nothing was saved.
     */
    private var savedSize:Int = 0
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var prefs: SharedPreferences
    private val tag = "SelectRoomSizeActivity"
    /**
     * Defaults to 0 when the extra is missing, and is read with !! by the next button.
     */
    private var timestamp: Long? = null

    /**
     * Requires readIntentExtras to have run, since it dereferences products, selectedProduct and
     * prefs with !!.
     */
    private fun setupContent() {
        // Assumes products is non-empty and sorted by ascending additionalInfo1; a non-numeric
        // limit throws NumberFormatException.
        maxSize = products!![products!!.size-1].additionalInfo1!!.toInt()
        findViewById<AppCompatSeekBar>(R.id.seekbar).max = maxSize
        findViewById<TextView>(R.id.price).text =
            String.format(Locale.getDefault(), getString(R.string.cleaning_manager_symbol), AppUtils.instance.formatNumber(selectedProduct!!.price))
        price = selectedProduct!!.price
        findViewById<TextView>(R.id.cleaning_title).text = selectedProduct!!.name
        savedSize = prefs.getInt(CacheStore.getCurrentProperty(this).id, -1)

        // This first visibility pass uses the product from the intent; the check further down
        // repeats it after the saved size may have swapped selectedProduct, and that later check
        // decides what is shown.
        if (selectedProduct!!.bundles.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.VISIBLE
        }

        //저장된 평수가 있을 때
        if (prefs.getInt(CacheStore.getCurrentProperty(this).id, -1) != -1) {
            // Picks the first product whose limit is at least the saved size; for example, limits
            // 10, 20 and 30 with a saved 15 select the second product. If no limit reaches it, the
            // product from the intent stays selected.
            for (product in products!!) {
                if (prefs.getInt(CacheStore.getCurrentProperty(this).id, -1) <= product.additionalInfo1!!.toInt()) {
                    selectedProduct = product
                    prodCode = product.prodCode
                    break
                }
            }//해당 평수의 [ProductModel] break

            // The listener is attached further down, so setting progress here does not fire
            // onProgressChanged, which is why the price and size labels are written by hand.
            findViewById<AppCompatSeekBar>(R.id.seekbar).progress =
                prefs.getInt(CacheStore.getCurrentProperty(this).id, -1)
            findViewById<TextView>(R.id.price).text =
                String.format(Locale.getDefault(), getString(R.string.cleaning_manager_symbol), AppUtils.instance.formatNumber(selectedProduct!!.price))
            findViewById<TextView>(R.id.room_size).text =
                String.format(
                    Locale.getDefault(),
                    getString(R.string.pyeong),
                    prefs.getInt(CacheStore.getCurrentProperty(this).id, -1)
                )

        } else {
            // With no saved size, this falls back to the smallest product and a size of 1,
            // matching the label shown.
            selectedProduct = products!![0]
            prodCode = selectedProduct!!.prodCode
            savedSize = 1
            findViewById<TextView>(R.id.room_size).text =
                String.format(Locale.getDefault(), getString(R.string.pyeong), "1")
        }//평수 설정값이없을때

        //세팅한 prod정보 디스크립션부분에
        showDescriptionText(selectedProduct!!.desc1, selectedProduct!!.desc2, selectedProduct!!.desc3)

        // bundle 있는지 체크
        if (selectedProduct!!.bundles.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.VISIBLE
            showIncludedItems(selectedProduct!!.bundles)
        }

        // 범위를 선택할때마다 조건검사하고 prods.desc 변경
        findViewById<AppCompatSeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Runs on every progress change, whether from the user or from code, and redoes the
            // product matching done in setupContent.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                savedSize = progress
                findViewById<TextView>(R.id.room_size).text =
                    String.format(Locale.getDefault(), getString(R.string.pyeong), progress);

                // At maxSize no product price applies, so the price is hidden, the kakao_bg layout
                // is shown and next is disabled; below it, the button is enabled again.
                if (progress < maxSize) {
                    findViewById<TextView>(R.id.total).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.kakao_bg).visibility = View.GONE
                    findViewById<NeumorphButton>(R.id.btn_next).isEnabled = true
                    setButtonActive(findViewById<NeumorphButton>(R.id.btn_next))
                } else {
                    findViewById<TextView>(R.id.total).visibility = View.GONE
                    findViewById<TextView>(R.id.price).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.kakao_bg).visibility = View.VISIBLE
                    findViewById<NeumorphButton>(R.id.btn_next).isEnabled = false
                    setButtonInactive(findViewById<NeumorphButton>(R.id.btn_next))
                }

                for (prod in products!!) {//최대값
                    // Checked inside the loop so it fires on the first pass and breaks; with
                    // limits 10, 20 and 30, a progress of 30 shows "30+" and selects the last
                    // product without updating price or prodCode.
                    if (progress == maxSize) {
                        findViewById<TextView>(R.id.room_size).text =
                            String.format(Locale.getDefault(), getString(R.string.pyeong), maxSize.toString() + "+")
                        selectedProduct = products!![products!!.size - 1]
                        showDescriptionText(
                            selectedProduct!!.desc1,
                            selectedProduct!!.desc2,
                            selectedProduct!!.desc3
                        )
                        findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.GONE
                        break
                    }
                    // The first product whose limit covers the progress wins; with limits 10, 20
                    // and 30, a progress of 11 selects the 20 product and its price.
                    if (progress <= prod.additionalInfo1!!.toInt()) {
                        selectedProduct = prod
                        price = prod.price
                        prodCode = prod.prodCode
                        findViewById<TextView>(R.id.price).text =
                            String.format(Locale.getDefault(), getString(R.string.cleaning_manager_symbol), AppUtils.instance.formatNumber(price))
                        findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.VISIBLE
                        showDescriptionText(
                            selectedProduct!!.desc1,
                            selectedProduct!!.desc2,
                            selectedProduct!!.desc3
                        )
                        if (selectedProduct!!.bundles.isNullOrEmpty()) {
                            findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.GONE
                        } else {
                            findViewById<ConstraintLayout>(R.id.include_layout).visibility = View.VISIBLE
                            showIncludedItems(selectedProduct!!.bundles)
                        }
                        break
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        //백버튼
        findViewById<TextView>(R.id.tv_back).setOneClickListener {
            onBackPressed()
        }

        //next 버튼 클릭
        findViewById<NeumorphButton>(R.id.btn_next).setOneClickListener {
            // apply writes asynchronously; the stored value is what setupContent reads back for
            // this property next time.
            editor.putInt(CacheStore.getCurrentProperty(this).id, savedSize)
            editor.apply()
            // Only a null bundle list leads to PolicyTermsActivity; an empty but non-null list
            // still opens ExtrasActivity.
            if (selectedProduct!!.bundles != null) {
                ExtrasActivity.start(this, selectedProduct!!, products!!, timestamp!!)
            } else {
                // Falls back to the smallest product's code when none was set.
                if (prodCode == null) prodCode = products!![0].prodCode
                PolicyTermsActivity.start(this, prodCode.toString(), "1", timestamp!!)
            }
        }
    }

    private fun readIntentExtras() {
        // The casts throw if an extra is missing or has another type, and the ArrayList element
        // type is not checked.
        selectedProduct = intent.getSerializableExtra(KEY_SELECTED_ITEM) as ProductModel
        products = intent.getSerializableExtra(KEY_PAYLOAD) as ArrayList<ProductModel>
        timestamp = intent.getLongExtra(KEY_TIMESTAMP, 0)
        // Mode 0 is Context.MODE_PRIVATE; saved sizes live in this file, keyed by property id.
        prefs = applicationContext.getSharedPreferences("PremoPref", 0)
        editor = prefs.edit()
    }

    /**
     * Makes a blocking geocoder lookup, so onCreate calls it only from a background thread. It
     * returns an empty string when the property has no gpsCoordinate, the lookup throws
     * IOException or no address is found.
     */
    private fun getAddressText(property: PropertyModel): String {
        var addressText = ""
        if (!property.gpsCoordinate.isNullOrEmpty()) {
            val geocoder = Geocoder(this, Locale.getDefault())
            val addresses: List<Address>? = try {
                geocoder.getFromLocation(property.latitude, property.longitude, 1)
            } catch (e: IOException) {
                null
            }
            if (!addresses.isNullOrEmpty()) addressText = addresses[0].getAddressLine(0)
        }
        return addressText
    }

    /**
     * Builds " name (qty) |" for each item and cuts at the last "|", so items A×1 and B×2 give " A
     * (1) | B (2) ". Both callers pass only non-empty lists, because an empty list has no "|" to
     * cut at.
     */
    private fun showIncludedItems(productArrayList: ArrayList<BundleProductModel>?) {
        var includes = ""
        for (item in productArrayList!!) {
            includes += " " + item.name + " (" + item.qty + ") |"
        }
        // 마지막 구분자 제거
        includes = includes.substring(0, includes.lastIndexOf("|"))
        findViewById<TextView>(R.id.cleaning_included_items).text = includes
    }

    /**
     * Joins the non-blank descriptions with line breaks; if desc1 is blank and desc2 is set, the
     * text starts with a newline.
     */
    private fun showDescriptionText(desc1: String?, desc2: String?, desc3: String?) {
        var descriptionStr = ""
        if (desc1 != null && !desc1.isBlank()) {
            descriptionStr += desc1
        }
        if (desc2 != null && !desc2.isBlank()) {
            descriptionStr += "\n" + desc2
        }
        if (desc3 != null && !desc3.isBlank()) {
            descriptionStr += "\n" + desc3
        }
        findViewById<TextView>(R.id.cleaning_description).text = descriptionStr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupContent looks up views, and readIntentExtras must run
        // first to fill the fields setupContent uses.
        setContentView(R.layout.activity_select_room_size)
        readIntentExtras()
        setupContent()

        // CacheStore is read here on the main thread; only the address lookup runs on the thread.
        val property = CacheStore.getCurrentProperty(this)
        val name = property.name
        Thread {
            val address = getAddressText(property)
            runOnUiThread {
                // isDestroyed stops the result from being written into views if the activity
                // closed while the lookup was running.
                if (!isDestroyed) findViewById<TextView>(R.id.cleaning_location).text =
                    String.format(Locale.getDefault(), "%s\n%s",name,address)
            }
        }.start()
    }

}
