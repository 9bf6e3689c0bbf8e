/*
 * Confirms the chosen property name by putting it into the title template, then moves on to
 * HardwareTimeActivity. It opens either from NameYourCastleActivity with a typed name or through
 * launch with an existing property's name.
 */
package com.evsato.premo.startregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyModel
import kotlinx.android.synthetic.main.activity_name_your_castle_complete.*
import java.util.Locale

class NameYourCastleCompleteActivity: BaseActivity() {
    companion object Launcher {
        /**
         * Only the property name is passed here, so on this path the screen receives no "pre"
         * extra.
         */
        fun launch(context: Context, selectItem: PropertyModel) {
            context.startActivity(Intent(context, NameYourCastleCompleteActivity::class.java)
                .putExtra("propertyName", selectItem.name))
        }
    }

    private fun setupViews() {
        // Without this extra the title keeps the text defined in the layout.
        if (this.intent.hasExtra("propertyName")) {
            this.tv_title.text = String.format(Locale.getDefault(),
                this.getString(R.string.name_your_castle_complete_title),
                this.intent.getStringExtra("propertyName"))
        }
        this.tv_back.setOneClickListener { this.onBackPressed() }
        this.btn_next.setOneClickListener { HardwareTimeActivity.launch(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_your_castle_complete)
        this.setupViews()
    }
}
