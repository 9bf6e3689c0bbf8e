/*
 * Collects a property name and sends it, along with any "pre" value from the caller, on to
 * NameYourCastleCompleteActivity. onCreate sets the layout and then runs setupViews. setupViews
 * creates the keyboard observer that onDestroy disposes, so the lateinit field is set before it is
 * released.
 */
package com.evsato.premo.startregister

import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import app.ui.util.KeyboardVisibilityObserver
import com.evsato.premo.R
import kotlinx.android.synthetic.main.activity_name_your_castle.*

class NameYourCastleActivity: BaseActivity() {
    private lateinit var keyboardVisibilityUtils : KeyboardVisibilityObserver
    // Holds the "pre" extra from the launching intent. It stays null when the intent has none and
    // is forwarded unchanged when the user saves.
    private var preset : String? = null

    private fun setupViews() {
        // Scroll the content up by the keyboard height when the keyboard is shown
        this.keyboardVisibilityUtils = KeyboardVisibilityObserver(this.window, { keyboardHeight ->
            scrollSV.smoothScrollTo(this@NameYourCastleActivity.scrollSV.scrollX,
                this@NameYourCastleActivity.scrollSV.scrollY + keyboardHeight)
        })
        if (this.intent.hasExtra("pre")) {
            this.preset = this.intent.getStringExtra("pre")
        }
        // Passes the input card, text field, hint and save button to setupFocusableInput, with the
        // property-name string as the label.
        this.setupFocusableInput(this.inputcard,
            this.edit_inputText,
            this.tv_hint,
            this.getString(R.string.property_name),
            this.btn_save_property)
        // Tapping the surrounding layout hides the keyboard for the text field.
        this.linear.setOneClickListener { hideKeyboard(this.edit_inputText) }
        this.tv_back.setOneClickListener { this.onBackPressed() }
        this.btn_save_property.setOneClickListener {
            // Sends the current text of the field, which may be empty, as "propertyName".
            this.startActivity(Intent(this, NameYourCastleCompleteActivity::class.java)
                .putExtra("propertyName", this.edit_inputText.text.toString())
                .putExtra("pre", this.preset))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_your_castle)
        this.setupViews()
    }

    override fun onDestroy() {
        this.keyboardVisibilityUtils.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Because the field is cleared on every resume, returning from the completion screen shows
        // an empty name again.
        this.edit_inputText.clearFocus()
        this.edit_inputText.setText("")
    }
}
