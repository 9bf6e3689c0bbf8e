/*
 * Shows a payment form with four labelled inputs: cardholder name, card number, date and CVV.
 * Nothing typed is read or sent, because both the save and back buttons only call onBackPressed.
 */
package com.evsato.premo.guest.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import com.evsato.premo.R
import kotlinx.android.synthetic.main.activity_guest_payment.*

class GuestPaymentActivity : BaseActivity() {
    private fun setupViews() {
        setupSimpleInput(
            layout_edit_name,
            edit_name,
            tv_name_hint,
            getString(R.string.cardholder_name)
        )

        setupSimpleInput(
            layout_edit_number,
            edit_number,
            tv_number_hint,
            getString(R.string.card_number)
        )

        setupSimpleInput(
            layout_edit_date,
            edit_date,
            tv_date_hint,
            getString(R.string.date)
        )

        setupSimpleInput(
            layout_edit_cvv,
            edit_cvv,
            tv_cvv_hint,
            getString(R.string.cvv)
        )

        // Tapping the background hides the keyboard for every field, since any of the four may
        // hold focus.
        constraint.setOneClickListener {
            hideKeyboard(edit_name)
            hideKeyboard(edit_number)
            hideKeyboard(edit_date)
            hideKeyboard(edit_cvv)
        }

        tv_back.setOneClickListener {
            onBackPressed()
        }

        // Save leaves the screen exactly as back does, without reading any input.
        btn_save_info.setOneClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_payment)

        setupViews()
    }

    companion object Launcher {
        /**
         * Started without a request code, so no result is returned to the caller.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(context, GuestPaymentActivity::class.java))
        }
    }
}
