/*
 * Shows the registration intro screen for the device type named in the "pairingDevice" extra.
 * setupViews puts that name into the title, picks a matching picture and guide message, passes the
 * message view and name to boldWord, and turns the website text into a link. Cancel goes back, and
 * next passes the same device name on to WhatsTheNameActivity. onCreate must inflate the layout
 * before setupViews runs, because every view is looked up by id.
 */
package com.evsato.premo.deviceregister

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import com.evsato.premo.R
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import soup.neumorphism.NeumorphButton

class RegisterDeviceActivity: BaseActivity() {

    /**
     * Stays empty when the extra is absent; then no branch of the when matches, the picture and
     * message keep their layout defaults, and an empty name is passed to the next screen.
     */
    private var pairingDevice: String = ""

    companion object {
        /**
         * Writes the extra under the same "pairingDevice" key that setupViews checks, so the two
         * keys must stay identical.
         */
        fun start(context: Context, device: String) {
            val intent = Intent(context, RegisterDeviceActivity::class.java)
            intent.putExtra("pairingDevice", device)
            context.startActivity(intent)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupViews() {
        if (intent.hasExtra("pairingDevice")) {
            // A null extra becomes the text "null" through toString() rather than failing.
            pairingDevice = intent.getStringExtra("pairingDevice").toString()

            val title = findViewById<TextView>(R.id.tv_title)
            // The title resource is used as a format pattern that takes the device name as its
            // only argument, formatted with the default locale.
            title.text = String.format(Locale.getDefault(), getString(R.string.register_device_title), pairingDevice)
        }

        setupWebsiteLink()

        // Each branch compares against a localized string resource, so the extra must hold the
        // exact display text of the current locale; any other value matches nothing.
        when (pairingDevice) {
            getString(R.string.premo_lock) -> {
                findViewById<ImageView>(R.id.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_register_premo_lock))
                findViewById<TextView>(R.id.tv_device).text = getString(R.string.register_door_lock_msg)
            }
            getString(R.string.motion_sensor) -> {
                findViewById<ImageView>(R.id.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_register_motion_sensor))
                findViewById<TextView>(R.id.tv_device).text = getString(R.string.register_motion_sensor_msg)
            }
            getString(R.string.gas_sensor) -> {
                findViewById<ImageView>(R.id.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_register_gas_sensor))
                findViewById<TextView>(R.id.tv_device).text = getString(R.string.register_gas_sensor_msg)
            }
            getString(R.string.environment_sensor) -> {
                findViewById<ImageView>(R.id.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_register_environment_sensor))
                findViewById<TextView>(R.id.tv_device).text = getString(R.string.register_environment_sensor_msg)
            }
            getString(R.string.door_sensor) -> {
                findViewById<ImageView>(R.id.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_register_door_sensor))
                findViewById<TextView>(R.id.tv_device).text = getString(R.string.register_door_sensor_msg)
            }
            getString(R.string.smoke_sensor) -> {
                findViewById<ImageView>(R.id.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_register_smoke_sensor))
                findViewById<TextView>(R.id.tv_device).text = getString(R.string.register_smoke_sensor_msg)
            }
        }

        val msg = findViewById<TextView>(R.id.tv_device)
        // Called after the when has set the text, so boldWord gets the device-specific message
        // view together with the device name.
        boldWord(msg, pairingDevice)

        // Cancel button
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        cancel.setOneClickListener { onBackPressed() }

        // Next button
        val next = findViewById<NeumorphButton>(R.id.btn_next)
        next.setOneClickListener {
            WhatsTheNameActivity.start(this, pairingDevice)
        }
    }

    private fun setupWebsiteLink() {
        // The website string is compiled as a regular expression, so characters such as a dot act
        // as pattern syntax rather than literal text.
        val pattern = Pattern.compile(getString(R.string.premo_website))
        // Linkify passes each match through BlankUrlFilter and then prefixes the fixed scheme
        // string given here, so every matched span links to that same fixed target.
        Linkify.addLinks(findViewById<TextView>(R.id.tv_website), pattern, "https://vendor.example", null, BlankUrlFilter)
        findViewById<TextView>(R.id.tv_website).setLinkTextColor(ContextCompat.getColor(this, R.color.dodgerBlue))
    }

    /**
     * Returns an empty string for every match, so the link target is the scheme prefix alone.
     */
    private object BlankUrlFilter : Linkify.TransformFilter {
        override fun transformUrl(match: Matcher?, url: String?): String {
            return ""
        }
    }

    /**
     * setContentView has to come first, since setupViews would otherwise find no views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_device)

        setupViews()
    }
}
