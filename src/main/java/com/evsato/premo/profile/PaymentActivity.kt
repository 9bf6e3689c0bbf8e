/*
 * Sets up a card form with cardholder name, card number, date and CVV fields, each labelled
 * through setupSimpleInput. Tapping the background hides the keyboard for all four fields. Both
 * the back text and the save button leave through onBackPressed.
 */
package com.evsato.premo.profile

import android.os.Bundle

import app.core.BaseActivity

import com.evsato.premo.R

import kotlinx.android.synthetic.main.activity_payment.*

class PaymentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        setupViews()
    }

    private fun setupViews() {
        setupSimpleInput(
            layout_edit_name,
            edit_name,
            tv_name_hint,
            getString(R.string.cardholder_name))

        setupSimpleInput(
            layout_edit_number,
            edit_number,
            tv_number_hint,
            getString(R.string.card_number))

        setupSimpleInput(
            layout_edit_date,
            edit_date,
            tv_date_hint,
            getString(R.string.date))

        setupSimpleInput(
            layout_edit_cvv,
            edit_cvv,
            tv_cvv_hint,
            getString(R.string.cvv))

        constraint.setOneClickListener {
            hideKeyboard(edit_name)
            hideKeyboard(edit_number)
            hideKeyboard(edit_date)
            hideKeyboard(edit_cvv)
        }

        tv_back.setOneClickListener { onBackPressed() }

        // Saving behaves exactly like going back: no field value is read or stored here.
        btn_save_info.setOneClickListener { onBackPressed() }
    }
}
