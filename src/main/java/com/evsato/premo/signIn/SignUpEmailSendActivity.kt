/*
 * Shows the screen confirming that a sign-up verification email was sent, and lets the user resend
 * it, open an email app or go back. The address arrives as an Intent extra set by start, is shown
 * in bold in the subtitle, and is reused to build each resend request. A resend tap sets a flag
 * and calls the view model. The result observer, attached only while the screen is resumed,
 * answers a successful resend with a toast and a 60-second countdown that disables the resend link
 * until it ends.
 */
package com.evsato.premo.signIn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import app.actions.SignAction
import app.data.type.ResultCode
import app.data.viewmodel.device.UserViewModel
import app.ui.util.AppUtils
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserCreateSendVerificationEmailBodyModel
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphButton

class SignUpEmailSendActivity : BaseActivity() {
    private val logTag = SignUpEmailSendActivity::class.simpleName
    private val viewModel: UserViewModel by viewModel()
    private var resendTimer: CountDownTimer? = null;
    /**
     * Marks that a resend tap is waiting for its result, so only that result shows the toast and
     * starts the countdown; any other delivery only dismisses the dialog.
     */
    private var sendRequested = false
    private var email : String = ""
    companion object{
        private const val RESEND_DELAY_SECONDS = 60
        fun start(context : Context, email : String) {
            val intent = Intent(context, SignUpEmailSendActivity::class.java)
            intent.putExtra("userEmail", email)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_email_send)
        // When the extra is missing, toString() on null gives the text "null", so email becomes
        // "null" rather than empty.
        email = intent.getStringExtra("userEmail").toString()
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so results are handled only while resumed and
        // observers do not pile up across resumes.
        observeSendResult()
    }

    override fun onPause() {
        super.onPause()
        stopObservingSendResult()
    }

    override fun onDestroy() {
        // Cancelled before super so a running timer does not keep updating views of a destroyed
        // activity.
        resendTimer?.cancel()
        resendTimer = null
        super.onDestroy()
    }
    private fun setupViews() {
        // Runs on every onCreate, including re-creation.
        showSendSuccessToast()
        if(intent.hasExtra("userEmail")) findViewById<TextView>(R.id.tv_subtitle).apply {
            text = java.lang.String.format(Locale.getDefault(), getString(R.string.signup_send_email_subtitle), intent.getStringExtra("userEmail"))
            boldWord(this, intent.getStringExtra("userEmail").toString())
        }

        findViewById<TextView>(R.id.tv_title).apply {
            highlightWordTiger(this, getString(R.string.premo))
        }


        findViewById<NeumorphButton>(R.id.btn_open_email).apply {
            // Hidden when no email app is found, since the chooser below would have nothing to
            // offer.
            visibility =
                if (AppUtils.lazyInstance.countEmailApps(this@SignUpEmailSendActivity) == 0) View.GONE else View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_resend_email).apply {
            this.setOneClickListener {
                sendRequested = true
                requestEmailSend()
            }
        }
        findViewById<TextView>(R.id.tv_back).apply {
            this.setOneClickListener {
                onBackPressed()
            }
        }
        findViewById<NeumorphButton>(R.id.btn_open_email).apply {
            this.setOneClickListener {
                AppUtils.lazyInstance.sendEmailChooser(this@SignUpEmailSendActivity, getString(R.string.signin_select_email_app))
            }
        }

    }

    /**
     * 이메일 재전송 버튼 타이머 시작
     */
    private fun startCountdown() {
        runOnUiThread {
            // Runs for 61000 ms with 1000 ms ticks, so there is an extra tick that lets the label
            // count down from 01:00 to 00:00.
            resendTimer = object : CountDownTimer((RESEND_DELAY_SECONDS.toLong() * 1000) + 1000, 1000) {
                // The label is driven by this counter and not by timeLeft, so tick timing drift
                // does not skip or repeat seconds.
                private var timeSpent = RESEND_DELAY_SECONDS.toLong();
                override fun onTick(timeLeft: Long) {

                    // For example, timeSpent 60 gives 60%3600/60 = 1 minute and 60%60 = 0 seconds,
                    // shown as "(01:00)"; the next tick, 59, gives "(00:59)".
                    val minutes = timeSpent%3600/60;
                    val seconds = timeSpent%60
                    val result = String.format(Locale.US, "%s (%02d:%02d)", getString(R.string.signup_resend_email), minutes, seconds);
                    findViewById<TextView>(R.id.tv_resend_email).apply {
                        text = result
                        setTextColor(ContextCompat.getColor(baseContext, R.color.michaelGray_def))
                        isEnabled = false
                    }
                    timeSpent--;

                }

                override fun onFinish() {
                    with(findViewById<TextView>(R.id.tv_resend_email)){
                        // Re-enables the link only after the full countdown, so one resend cannot
                        // follow another sooner.
                        isEnabled = true
                        text = getString(R.string.signup_resend_email)
                        setTextColor(ContextCompat.getColor(baseContext, R.color.dodgerBlue))
                    }
                    resendTimer?.cancel()
                }
            }.start()
        }
    }

    private fun stopObservingSendResult() {
        viewModel.sendVerificationResult.removeObservers(this)
    }

    private fun requestEmailSend(model: UserCreateSendVerificationEmailBodyModel) {
        // The progress shown here is hidden by dismissDialog in the observer once a result
        // arrives.
        showProgress(this)
        viewModel.sendVerificationEmail(model)
    }

    private fun requestEmailSend() {
        val model = UserCreateSendVerificationEmailBodyModel().apply {
            email = this@SignUpEmailSendActivity.email
            languageCode = AppUtils.lazyInstance.getLanguageCode()
            // Marks the email as a sign-up verification, not another sign action.
            emailType = SignAction.SIGN_UP.value
        }
        requestEmailSend(model)
    }

    private fun observeSendResult() {
        viewModel.sendVerificationResult.observe(this) {
            val message = "userSendVerificationEmail -> $sendRequested ${it.result.code} ${it.result.msg}"
            if (sendRequested) {
                // Only SUCCESS is handled; any other code just clears the flag and hides the
                // progress.
                when(it.result.code) {
                    ResultCode.SUCCESS.value -> {
                        showResendSuccessToast()
                        startCountdown()
                    }
                }
                // Cleared for every result code, so a later delivery does not start a second
                // countdown.
                sendRequested = false
            }
            dismissDialog()
        }
    }

    private fun showResendSuccessToast() {
        val msg = getString(R.string.toast_signup_email_resend_success)
        showMessage(R.drawable.ic_success, msg)
    }

    private fun showSendSuccessToast() {
        val msg = getString(R.string.toast_signup_email_send_success)
        showMessage(R.drawable.ic_success, msg)
    }
}
