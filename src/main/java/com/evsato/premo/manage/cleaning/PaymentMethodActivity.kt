/*
 * Shows a payment screen with the price, a date, the user's name and address, four card-entry
 * fields, and a choice between bank card and Google Pay. launch packs six values into the intent,
 * and onCreate reads them back, builds the views, and then writes the price and date into their
 * text views. Tapping either payment layout calls its highlight method. That method marks its own
 * card with a blue stroke and a visible check and resets the other card to gray with a hidden
 * check, so after any tap exactly one option looks selected; before the first tap neither does.
 */
package com.evsato.premo.manage.cleaning

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import com.evsato.premo.R as CoreR
import app.database.CacheStore
import com.evsato.premo.R
import soup.neumorphism.NeumorphCardView

class PaymentMethodActivity : BaseActivity() {
    private var price: String = ""
    private var cleanType: Int = 0
    private var timestamp: Long = 0
    private var accessType: Int = 0
    private var geoAddress: String = ""
    private var newDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment_method)
        readIntentExtras()
        setupViews()

        // Must run after readIntentExtras so price and newDate hold the intent values rather than
        // empty strings.
        findViewById<TextView>(CoreR.id.dollar).apply {
            text = price
        }
        findViewById<TextView>(CoreR.id.tv_subtitle).apply {
            text = newDate
        }
    }

    private fun readIntentExtras() {
        // toString() on a missing extra yields the text "null", unlike the other string extras,
        // which fall back to empty strings.
        this.price = intent.getStringExtra(EXTRA_PRICE).toString()
        // Numeric extras default to 0 when absent.
        this.cleanType = intent.getIntExtra(EXTRA_CLEAN_TYPE, 0)
        this.timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0)
        this.accessType = intent.getIntExtra(EXTRA_ACCESS_TYPE, 0)
        this.geoAddress = intent.getStringExtra(EXTRA_GEO_ADDRESS) ?: ""
        this.newDate = intent.getStringExtra(EXTRA_NEW_DATE) ?: ""
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // Precondition: CacheStore.currentUser must be set before this screen opens, or the !!
        // throws NullPointerException.
        val user = CacheStore.currentUser!!
        // Puts the name and the address on two lines of one TextView, for example "Kim\nSeoul".
        val userInfo = "${user.name}\n$geoAddress"
        findViewById<TextView>(CoreR.id.cleaning_location).apply {
            text = userInfo
        }
        val cardHolder = findViewById<NeumorphCardView>(CoreR.id.layout_edit_name)
        val cardName = findViewById<EditText>(CoreR.id.edit_name)
        val cardTitle = findViewById<TextView>(CoreR.id.tv_name_hint)
        val cardholderName = getString(R.string.cardholder_name)
        // The four card fields are set up the same way, each passing its container card, edit box,
        // hint label and label text to setupSimpleInput in that order.
        setupSimpleInput(cardHolder, cardName, cardTitle, cardholderName)
        val cardNumber = findViewById<NeumorphCardView>(CoreR.id.layout_edit_number)
        val cardNumberEdit = findViewById<EditText>(CoreR.id.edit_number)
        val cardNumberTitle = findViewById<TextView>(CoreR.id.tv_number_hint)
        val cardName1 = getString(R.string.card_number)
        setupSimpleInput(cardNumber, cardNumberEdit, cardNumberTitle, cardName1)
        val expDate = findViewById<NeumorphCardView>(CoreR.id.layout_edit_date)
        val expDateEdit = findViewById<EditText>(CoreR.id.edit_date)
        val expDateTitle = findViewById<TextView>(CoreR.id.tv_date_hint)
        val expDate1 = getString(R.string.date)
        setupSimpleInput(expDate, expDateEdit, expDateTitle, expDate1)
        val cvv = findViewById<NeumorphCardView>(CoreR.id.layout_edit_cvv)
        val cvvEdit = findViewById<EditText>(CoreR.id.edit_cvv)
        val cvvTitle = findViewById<TextView>(CoreR.id.tv_cvv_hint)
        val cvvText = getString(R.string.cvv)
        setupSimpleInput(cvv, cvvEdit, cvvTitle, cvvText)
        findViewById<TextView>(CoreR.id.tv_back).apply {
            this.setOneClickListener {
                onBackPressed()
            }
        }

        findViewById<ConstraintLayout>(CoreR.id.bank_card_layout).apply {
            this.setOneClickListener {
                // Each tap re-applies the full highlight, so repeated taps on the same option
                // leave the same state.
                highlightBankCard()
            }
        }
        findViewById<ConstraintLayout>(CoreR.id.google_pay_layout).apply {
            this.setOneClickListener {
                highlightGooglePay()
            }
        }
    }

    /**
     * Sets the bank card to the selected look and Google Pay to the unselected look; every view
     * touched here is also touched by highlightGooglePay, which keeps the two states exclusive.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private fun highlightBankCard() {
        findViewById<NeumorphCardView>(CoreR.id.guest_bank_card).apply {
            strokeColor =
                ContextCompat.getColorStateList(this@PaymentMethodActivity, R.color.dodgerBlue)
        }
        findViewById<ImageView>(CoreR.id.bank_card_check).apply {
            visibility = View.VISIBLE
        }
        findViewById<NeumorphCardView>(CoreR.id.guest_google_pay).apply {
            strokeColor =
                ContextCompat.getColorStateList(this@PaymentMethodActivity, R.color.middleGray_def)
        }
        findViewById<ImageView>(CoreR.id.google_pay_check).apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * Mirror of highlightBankCard with the two cards swapped; the colors and visibilities must
     * stay paired with that method.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private fun highlightGooglePay() {
        findViewById<NeumorphCardView>(CoreR.id.guest_google_pay).apply {
            strokeColor =
                ContextCompat.getColorStateList(this@PaymentMethodActivity, R.color.dodgerBlue)
        }
        findViewById<ImageView>(CoreR.id.google_pay_check).apply {
            visibility = View.VISIBLE
        }
        findViewById<NeumorphCardView>(CoreR.id.guest_bank_card).apply {
            strokeColor =
                ContextCompat.getColorStateList(this@PaymentMethodActivity, R.color.middleGray_def)
        }
        findViewById<ImageView>(CoreR.id.bank_card_check).apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * These keys are shared by launch and readIntentExtras; renaming one side without the other
     * makes that value read back as its default.
     */
    companion object LAUNCHER {
        private const val EXTRA_PRICE = "price"
        private const val EXTRA_CLEAN_TYPE = "cleantype"
        private const val EXTRA_TIMESTAMP = "timestap"
        private const val EXTRA_ACCESS_TYPE = "accessTYPE"
        private const val EXTRA_GEO_ADDRESS = "geoaddress"
        private const val EXTRA_NEW_DATE = "newdate"

        /**
         * Each value is stored with the overload matching its getter. mTimeStamp goes in as a Long
         * so getLongExtra can read it back; storing an Int under that key would make getLongExtra
         * return the default 0.
         */
        fun launch(
            context: Context, price: String,
            mCleanType: Int, mTimeStamp: Long, mAccessType: Int,
            geoAddress: String, newDate: String
        ) {
            val intent = Intent(context, PaymentMethodActivity::class.java)
            with(intent) {
                putExtra(EXTRA_PRICE, price)
                putExtra(EXTRA_CLEAN_TYPE, mCleanType)
                putExtra(EXTRA_TIMESTAMP, mTimeStamp)
                putExtra(EXTRA_ACCESS_TYPE, mAccessType)
                putExtra(EXTRA_GEO_ADDRESS, geoAddress)
                putExtra(EXTRA_NEW_DATE, newDate)
            }
            context.startActivity(intent)
        }
    }
}
