/*
 * Shows the steps for setting a master PIN on a door lock, with key phrases in each step made
 * bold. Its start button then returns to MainActivity with the add-new-devices label and the
 * device name passed in. MatchActivity opens it for the DOORLOCK_EVSATO_GKDL_1000Z type when the
 * device model does not support a master PIN.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evsato.premo.R.id as ViewIds
import app.core.BaseActivity
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import soup.neumorphism.NeumorphButton

// 마스터 핀번호 등록 안내 화면
class MasterPinCodeChrisNewActivity : BaseActivity() {
    /**
     * Only forwarded to MainActivity; it does not change the page.
     */
    private var pairingDevice = ""
    companion object {
        fun start(context: Context, pairingDevice: String){
            val intent = Intent(context, MasterPinCodeChrisNewActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("pairingDevice", pairingDevice)
            context.startActivity(intent)
        }
    }

    private fun setupViews() {
        // set page flow
        if (intent.hasExtra("pairingDevice")) {
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
        }

        // set texts
        boldTwoWords(findViewById(ViewIds.tv_textView2),
            getString(R.string.pairing_doorlock_step2_bold1),
            getString(R.string.pairing_doorlock_step2_bold2))
        // Each step's TextView gets its bold phrases from separate string resources, so
        // translations keep the bold parts in step.
        boldTwoWords(findViewById(ViewIds.tv_textView3),
            getString(R.string.pairing_doorlock_step3_1_bold1),
            getString(R.string.pairing_doorlock_step3_1_bold2))
        boldThreeWords(findViewById(ViewIds.tv_textView4),
            getString(R.string.pairing_doorlock_step4_bold1),
            getString(R.string.pairing_doorlock_step4_bold2),
            getString(R.string.pairing_doorlock_step4_bold3))

        // set start button click
        findViewById<NeumorphButton>(ViewIds.btn_start).setOnClickListener {
            // This screen is not finished here, so it stays on the back stack below MainActivity.
            MainActivity.Launcher.launch(
                this,
                getString(R.string.add_new_devices),
                pairingDevice,
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master_pin_code_chris_new)
        setupViews()
    }
}
