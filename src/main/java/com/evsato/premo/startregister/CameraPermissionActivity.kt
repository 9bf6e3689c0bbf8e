/*
 * Explains that camera access is needed and sends the user to the system app details settings
 * page, where the permission can be granted by hand; nothing here requests the permission at
 * runtime.
 */
package com.evsato.premo.startregister

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import app.core.BaseActivity
import com.evsato.premo.R
import kotlinx.android.synthetic.main.activity_camera_permission.*

class CameraPermissionActivity : BaseActivity() {

    private fun setupViews() {
        boldWord(tv_camera_permission, getString(R.string.camera_access_permission_msg_bold))
        tv_back.setOneClickListener { onBackPressed() }
        btn_next.setOneClickListener {
            // The settings action needs a package: URI, and the name is written out here, so it
            // has to match the installed application id for the right page to open.
            startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:com.evsato.premo")
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_permission)
        setupViews()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CameraPermissionActivity::class.java)
            context.startActivity(intent)
        }
    }
}
