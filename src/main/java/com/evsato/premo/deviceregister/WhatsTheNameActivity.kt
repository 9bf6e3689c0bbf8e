/*
 * Collects a name for a device about to be paired, then hands off to the next pairing screen. The
 * device kind arrives as the "pairingDevice" extra set by Launcher.start. On save, a kind equal to
 * the premo_lock string goes with the name to RegisterLockActivity, and anything else goes to
 * HubPairingActivity. initViews, called from onCreate, creates the keyboard observer that
 * onDestroy later disposes.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import app.core.BaseActivity
import app.ui.util.KeyboardVisibilityObserver
import com.evsato.premo.R
import kotlinx.android.synthetic.main.activity_whats_the_name.*

class WhatsTheNameActivity : BaseActivity() {
    // Lateinit, assigned only in initViews; onDestroy calls dispose on it, which throws if
    // onCreate never got that far.
    private lateinit var keyboardVisibilityUtils: KeyboardVisibilityObserver

    // Stays empty when the extra is absent, so saving then takes the HubPairingActivity branch.
    private var pairingDevice = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_the_name)

        initViews()
    }

    private fun initViews() {
        keyboardVisibilityUtils = KeyboardVisibilityObserver(window, { keyboardHeight ->
            this@WhatsTheNameActivity.apply {
                scroll_content.run {
                    // Each time the observer reports a keyboard height, the content scrolls down
                    // by that many pixels from its current offset.
                    smoothScrollTo(scrollX, scrollY + keyboardHeight)
                }
            }
        })
        if(intent.hasExtra("pairingDevice")) {
            // getStringExtra can return null, and toString on null yields the text "null" rather
            // than keeping the empty default.
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
        }

        setupFocusableInput(
            inputcard,
            edit_inputText,
            tv_hint,
            getString(R.string.device_name),
            btn_save_device
        )

        tv_back.setOneClickListener { onBackPressed() }
        btn_save_device.setOneClickListener {
            val deviceName = edit_inputText.text.toString()

            if (pairingDevice == getString(R.string.premo_lock)) {
                RegisterLockActivity.start(this, pairingDevice, deviceName)
            } else {
                HubPairingActivity.start(this, pairingDevice, deviceName, -1)
            }
        }
        linear.setOneClickListener {
            val inputView = enter_device_name_layout
                .findViewById<EditText>(R.id.edit_inputText)

            // Tapping the surrounding layout dismisses the keyboard for the name field.
            hideKeyboard(inputView)
        }
    }

    override fun onDestroy() {
        keyboardVisibilityUtils.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        edit_inputText.clearFocus()
        // Runs on every return to this screen, including coming back from the next pairing step,
        // so the name field always starts empty.
        edit_inputText.setText("")
    }

    companion object Launcher {
        fun start(context: Context, device: String) {
            context.startActivity(Intent(context, WhatsTheNameActivity::class.java).apply {
                putExtra("pairingDevice", device)
            })
        }
    }
}
