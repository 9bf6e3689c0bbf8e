/*
 * Shows the final registration screen, with the title and subtitle filled from a plan name derived
 * from the cached package type. For the two standard package types, the five per-sensor success
 * layouts are hidden. Continue opens the main screen and the back text goes back.
 */
package com.evsato.premo.startregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.PackageType
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import java.util.Locale
import kotlinx.android.synthetic.main.activity_almost_done.*

class AlmostDoneActivity : BaseActivity() {

    // Set once in setupViews from getPlanName and used as the format argument of both the title
    // and subtitle strings.
    var hubId: String? = null

    private fun setupViews() {
        hubId = getPlanName(CacheStore.packageType)

        tv_title.text =
            String.format(Locale.getDefault(), getString(R.string.almost_done_title), hubId)

        tv_subtitle.text =
            String.format(Locale.getDefault(), getString(R.string.almost_done_subtitle), hubId)

        val packageType = CacheStore.packageType
        // The standard and standard prepaid values hide the success rows; any other cached value
        // leaves them as laid out.
        if (packageType == PackageType.PKG_STD.value || packageType == PackageType.PKG_STD_PRE_PAID.value) {
            hideSuccessLayouts()
        }

        tv_back.setOneClickListener {
            onBackPressed()
        }

        btn_next.setOneClickListener {
            MainActivity.start(this)
        }
    }

    private fun hideSuccessLayouts() {
        climate_success_layout.visibility = View.GONE
        motion_success_layout.visibility = View.GONE
        gas_success_layout.visibility = View.GONE
        smoke_success_layout.visibility = View.GONE
        window_success_layout.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because the synthetic view properties look
        // their views up in it.
        setContentView(R.layout.activity_almost_done)
        setupViews()
    }

    companion object {
        fun start(context: Context, zHubId: String) {
            val intent = Intent(context, AlmostDoneActivity::class.java)
            intent.putExtra("zHubId", zHubId)
            context.startActivity(intent)
        }
    }
}
