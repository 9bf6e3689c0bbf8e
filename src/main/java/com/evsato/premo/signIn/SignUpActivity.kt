/*
 * Lets the user confirm an address and request a sign-up verification e-mail for it. The address
 * comes in as the "userEmail" extra set by start. Pressing the sign-up button sets awaitingSignUp,
 * shows a progress dialog and asks the view model to send a SIGN_UP e-mail. The result observer,
 * attached in onResume and removed in onPause, opens SignUpEmailSendActivity on success and always
 * dismisses the dialog.
 */
package com.evsato.premo.signIn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import app.core.logd
import app.actions.SignAction
import app.data.type.ResultCode
import app.data.viewmodel.device.UserViewModel
import app.ui.util.AppUtils
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.UserResultModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateSendVerificationEmailBodyModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphButton

class SignUpActivity : BaseActivity() {
    private val logTag = SignUpActivity::class.simpleName
    // true while a sign-up request started by the user is waiting for its result
    private var awaitingSignUp = false
    private val viewModel: UserViewModel by viewModel()

    private var userEmail = ""

    private fun setupViews() {
        // This is read before the click handler is wired. A missing extra leaves the text "null"
        // here, while the email label keeps its layout text.
        userEmail = intent.getStringExtra("userEmail").toString()

        if(intent.hasExtra("userEmail")) {
            findViewById<TextView>(R.id.tv_email).text = intent.getStringExtra("userEmail")
        }

        highlightWordTiger(findViewById<TextView>(R.id.tv_title), getString(R.string.premo))

        findViewById<TextView>(R.id.tv_back).setOneClickListener { onBackPressed() }
        findViewById<NeumorphButton>(R.id.btn_signup).setOneClickListener {
            // Set before the request so the observer knows that the next result answers this
            // click.
            awaitingSignUp = true
            sendVerificationEmail()
        }
    }

    private fun stopObservingResults() {
        // Removed on pause and added again on resume, so observers do not pile up across resumes.
        viewModel.sendVerificationResult.removeObservers(this)
    }

    private fun requestVerificationEmail(requestBody: UserCreateSendVerificationEmailBodyModel) {
        showProgress(this)
        viewModel.sendVerificationEmail(requestBody)
    }

    private fun sendVerificationEmail() {
        val apiBody = UserCreateSendVerificationEmailBodyModel()
        apiBody.email = userEmail
        apiBody.languageCode = AppUtils.getLazyInstance().getLanguageCode()
        apiBody.emailType = SignAction.SIGN_UP.value

        requestVerificationEmail(apiBody)
    }

    private fun observeVerificationResult() {
        viewModel.sendVerificationResult.observe(this) { result: UserResultModel ->
            logd(logTag)
            logd("userSendVerificationEmail -> ${awaitingSignUp} ${result.result.code} ${result.result.msg}")
            // Only a result awaited after a click can open the next screen; a failure just clears
            // the flag and dismisses the dialog.
            if(awaitingSignUp) {
                if(result.result.code == ResultCode.SUCCESS.value) {
                    SignUpEmailSendActivity.start(this, userEmail)
                }
                awaitingSignUp = false
            }
            // Closes the dialog opened by showProgress in requestVerificationEmail.
            dismissDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        stopObservingResults()
    }
    override fun onResume() {
        super.onResume()
        observeVerificationResult()
    }

    companion object LAUNCHER {
        /**
         * Passes the address as the "userEmail" extra that setupViews reads.
         */
        fun start(context: Context, email: String) {
            val intent = Intent(context, SignUpActivity::class.java)
            intent.putExtra("userEmail", email)
            context.startActivity(intent)
        }
    }
}
