/*
 * Shows the policy terms before payment. On accept, it forwards the product code, quantity and
 * timestamp it received, unchanged, to PaymentWebviewActivity; the back control leaves without
 * paying.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton

class PolicyTermsActivity : BaseActivity() {

    companion object {
        private const val ProductCodeExtra = "PRODUCT_CODE"
        private const val QtyExtra = "QTY"
        private const val TimestampExtra = "TIMESTAMP"

        /**
         * Uses the same extra keys as PaymentWebviewActivity, so the three values pass through
         * both screens with identical meaning.
         */
        fun start(context: Context, productCode: String, qty: String, timestamp: Long) {
            val intent = Intent(context, PolicyTermsActivity::class.java).apply {
                putExtra(ProductCodeExtra, productCode)
                putExtra(QtyExtra, qty)
                putExtra(TimestampExtra, timestamp)
            }
            context.startActivity(intent)
        }
    }

    private var productCode: String = ""
    private var qty: String = ""
    private var timestamp: Long? = null

    private fun readIntentExtras() {
        productCode = intent.getStringExtra(ProductCodeExtra).orEmpty()
        qty = intent.getStringExtra(QtyExtra).orEmpty()
        // getLongExtra falls back to 0, so timestamp is non-null after this and the !! in
        // setupButtons holds.
        timestamp = intent.getLongExtra(TimestampExtra, 0)
    }

    private fun setupButtons() {
        (findViewById<View>(R.id.tv_back) as TextView).setOneClickListener {
            onBackPressed()
        }
        (findViewById<View>(R.id.btn_accept) as NeumorphButton).setOneClickListener {
            // This activity stays on the back stack, so going back from the payment page returns
            // to the terms.
            PaymentWebviewActivity.start(this, productCode, qty, timestamp!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.evsato.premo.R.layout.activity_policy_terms)
        readIntentExtras()
        // Buttons are wired after the extras are read, so a tap always forwards the values taken
        // from the intent.
        setupButtons()
    }
}
