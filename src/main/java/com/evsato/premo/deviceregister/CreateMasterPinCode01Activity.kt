/*
 * Shows the first, explanatory screen of the master PIN setup: three messages with emphasised
 * words and a confirm button. launch stores the device id and type as intent extras, and bindViews
 * reads them back before the views are filled. The confirm button passes the same two values on to
 * the PIN entry screen. The only way forward is that button, because the back press override is
 * empty.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import app.data.type.DeviceType
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton

class CreateMasterPinCode01Activity : BaseActivity() {

    private val logTag = "CreateMasterPinCode01Activity"

    /**
     * Both fields are filled from the launching intent in bindViews. A field stays null when its
     * extra is absent.
     */
    private var deviceId: String? = null
    private var deviceType: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_master_pin_code01)
        bindViews()
    }

    /*뒤로가기 막기*/
    override fun onBackPressed() {
    }

    private fun bindViews() {
        if (intent.hasExtra("deviceId"))
            deviceId = intent.getStringExtra("deviceId").toString()
        if (intent.hasExtra("deviceType"))
            // The default is used only when the extra exists but is not an int; a missing extra
            // leaves deviceType null.
            deviceType = intent.getIntExtra("deviceType", DeviceType.DOORLOCK_EVSATO_GKDL_8000Z.value)

        val textView1 = findViewById<TextView>(R.id.tv_textView1)
        val msg = getString(R.string.create_master_pin_code_msg01_extremely)
        boldWord(textView1, msg)

        val textView2 = findViewById<TextView>(R.id.tv_textView2)
        val partFrist = getString(R.string.create_master_pin_code_msg02_register)
        val partSecond = getString(R.string.create_master_pin_code_msg02_factory_reset)
        boldTwoWords(textView2, partFrist, partSecond)

        val textView3 = findViewById<TextView>(R.id.tv_textView3)
        val msg3 = getString(R.string.create_master_pin_code_msg03_not)
        boldWord(textView3, msg3)

        val understandButton = findViewById<NeumorphButton>(R.id.btn_understand)
        // Forwards the values read above without change, so launch must have supplied both extras
        // for the !! operators to succeed.
        understandButton.setOneClickListener {
            CreateMasterPinCode02Activity.launch(this, deviceId!!, deviceType!!)
        }
    }

    companion object Launcher {
        /**
         * The extra keys here must match the ones bindViews reads.
         */
        fun launch(context: Context, deviceId: String, deviceType: Int) {
            val intent = Intent(context, CreateMasterPinCode01Activity::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("deviceType", deviceType)
            }
            context.startActivity(intent)
        }
    }
}
