/*
 * Offers a button that opens ConnectAirbnbActivity. A "prev" extra decides whether the screen
 * shows a back link or a profile image that opens ProfileActivity.
 */
package com.evsato.premo.startregister.airbnb

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R
import com.evsato.premo.profile.ProfileActivity
import soup.neumorphism.NeumorphButton

class LinkWithAirbnbActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LinkWithAirbnbActivity::class.java).apply {
                // CLEAR_TOP removes activities above an existing instance, and NEW_TASK lets a
                // non-activity context start it. No "prev" is passed, so the profile image shows.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }

        fun startWithPrevious(context: Context, prev: String) {
            context.startActivity(Intent(context, LinkWithAirbnbActivity::class.java).apply {
                // Any string, even an empty one, counts as a previous screen, because setupViews
                // checks only for null.
                this.putExtra("prev", prev)
            })
        }
    }

    private var previousScreen: String? = null

    private fun setupViews() {
        // The back link and the profile image are mutually exclusive: exactly one of them is
        // visible.
        if (previousScreen != null) {
            findViewById<ImageView>(R.id.profile_img).visibility = View.GONE
            findViewById<TextView>(R.id.tv_back).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.profile_img).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_back).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_back).setOneClickListener {
            onBackPressed()
        }

        findViewById<NeumorphButton>(R.id.btn_connect_airbnb).apply {
            setOneClickListener {
                ConnectAirbnbActivity.start(this@LinkWithAirbnbActivity)
            }
        }
        findViewById<ImageView>(R.id.profile_img).apply {
            setOneClickListener {
                ProfileActivity.start(this@LinkWithAirbnbActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_with_airbnb)

        // Without the extra, previousScreen keeps its null default and the profile layout is used.
        if (intent.hasExtra("prev")) {
            previousScreen = intent.getStringExtra("prev")
        }

        setupViews()
    }
}
