/*
 * Shows the screen reached after a sign-in verification e-mail has gone out: it names the address,
 * offers to open an e-mail app and lets the user ask for the e-mail again. The address arrives as
 * the "userEmail" extra set by start and is reused for every resend. A resend click sets
 * awaitingResend, builds a SIGN_IN request and shows a progress dialog. The result observer,
 * attached in onResume and removed in onPause, then shows a toast and starts a countdown that
 * keeps the resend link disabled, and it always dismisses the dialog.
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
import java.util.Locale

class SignInEmailSendActivity : BaseActivity() {
    private val logTag = "SignInEmailSendActivity"
    /**
     * Countdown that keeps the resend link disabled; it is created on each successful resend and
     * cancelled in onDestroy.
     */
    private var resendTimer: CountDownTimer? = null
    // true while a resend requested by the user is waiting for its result
    private var awaitingResend = false
    /**
     * Address the e-mails go to; it is set in onCreate, before setupViews wires the resend click
     * that reads it.
     */
    private var userEmail = ""
    private val viewModel: UserViewModel by viewModel()

    private fun setupViews() {
        // The first e-mail was sent before this screen opened, so its success toast is posted half
        // a second after setup.
        getMainHandler()!!.postDelayed({ showSendSuccessToast() }, 500)

        if (intent.hasExtra("userEmail")) {
            findViewById<TextView>(R.id.tv_subtitle).text =
                String.format(
                    Locale.getDefault(),
                    getString(R.string.signin_email_send_subtitle),
                    intent.getStringExtra("userEmail")
                )
            // Bolds the address inside the subtitle that was just filled with it.
            boldWord(
                findViewById<TextView>(R.id.tv_subtitle),
                intent.getStringExtra("userEmail").toString()
            )
        }

        highlightWordTiger(findViewById<TextView>(R.id.tv_title), getString(R.string.premo))

        // hide the button when no e-mail app is installed
        findViewById<NeumorphButton>(R.id.btn_open_email).visibility = if (AppUtils.getLazyInstance().countEmailApps(this) == 0)
            View.GONE else View.VISIBLE

        // The flag is set before the request so that the observer treats the next result as this
        // resend's answer.
        findViewById<TextView>(R.id.tv_resend_email).setOneClickListener {
            awaitingResend = true
            sendVerificationEmail()
        }
        findViewById<TextView>(R.id.tv_back).setOneClickListener { onBackPressed() }
        findViewById<NeumorphButton>(R.id.btn_open_email).setOneClickListener {
            AppUtils.getLazyInstance().sendEmailChooser(this, getString(R.string.signin_select_email_app))
        }
    }

    private fun startResendCountdown() {
        runOnUiThread {
            // The timer runs 61000 ms with 1000 ms ticks, while secondsLeft counts down from 60 on
            // its own: 60 gives minutes 1 and seconds 0, shown as (01:00), and 45 gives (00:45).
            resendTimer = object : CountDownTimer(61000, 1000) {
                private var secondsLeft = 60L
                override fun onTick(millisUntilFinished: Long) {
                    val minutes = secondsLeft % 3600 / 60
                    val seconds = secondsLeft % 60
                    val message =
                        String.format(Locale.US, "%s (%02d:%02d)",
                            getString(R.string.signup_resend_email),
                            minutes, seconds)
                    findViewById<TextView>(R.id.tv_resend_email).text = message
                    findViewById<TextView>(R.id.tv_resend_email).setTextColor(
                        ContextCompat.getColor(
                            baseContext,
                            R.color.michaelGray_def
                        )
                    )
                    // Disabled on every tick so the user cannot ask again until onFinish
                    // re-enables the link.
                    findViewById<TextView>(R.id.tv_resend_email).isEnabled = false
                    secondsLeft--
                }

                // Restores the plain label and the blue color, which returns the link to its
                // clickable look.
                override fun onFinish() {
                    findViewById<TextView>(R.id.tv_resend_email).isEnabled = true
                    findViewById<TextView>(R.id.tv_resend_email).text =
                        getString(R.string.signup_resend_email)
                    findViewById<TextView>(R.id.tv_resend_email).setTextColor(
                        ContextCompat.getColor(
                            baseContext,
                            R.color.dodgerBlue
                        )
                    )
                    resendTimer?.cancel()
                }
            }
            resendTimer?.start()
        }
    }

    private fun stopObservingResults() {
        // Paired with observeVerificationResult in onResume, so this activity registers at most
        // one observer at a time.
        viewModel.sendVerificationResult.removeObservers(this)
    }

    private fun requestVerificationEmail(requestBody: UserCreateSendVerificationEmailBodyModel) {
        logd("Observe reqSendVerificationEmail::reqSendVerificationEmail::emailType:${requestBody.emailType} email:${requestBody.email}languageCode:${requestBody.languageCode}")
        // The dialog shown here is closed by dismissDialog in the result observer, whatever the
        // result.
        showProgress(this)
        viewModel.sendVerificationEmail(requestBody)
    }

    private fun sendVerificationEmail() {
        val apiBody = UserCreateSendVerificationEmailBodyModel()
        apiBody.email = userEmail
        apiBody.languageCode = AppUtils.getLazyInstance().getLanguageCode()
        // SIGN_IN marks this as the sign-in e-mail; SignUpActivity sends SIGN_UP instead.
        apiBody.emailType = SignAction.SIGN_IN.value

        requestVerificationEmail(apiBody)
    }

    private fun observeVerificationResult() {
        viewModel.sendVerificationResult.observe(this) { result: UserResultModel ->
            logd(logTag)
            // A result that arrives while no resend is pending only dismisses the dialog, and a
            // failed resend clears the flag without a toast or countdown.
            if (awaitingResend) {
                if (result.result.code == ResultCode.SUCCESS.value) {
                    showResendSuccessToast()
                    startResendCountdown()
                }
                awaitingResend = false
            }
            dismissDialog()
        }
    }

    private fun showResendSuccessToast() {
        showMessage(R.drawable.ic_success, getString(R.string.toast_signup_email_resend_success))
    }

    private fun showSendSuccessToast() {
        showMessage(R.drawable.ic_success, getString(R.string.toast_signup_email_send_success))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_email_send)
        // If the extra is missing, toString on the null value yields the text "null".
        userEmail = intent.getStringExtra("userEmail").toString()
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

    override fun onDestroy() {
        // Cancelling stops further ticks from writing to this activity's views after it is
        // destroyed.
        resendTimer?.cancel()
        resendTimer = null
        super.onDestroy()
    }

    companion object LAUNCHER {
        private const val RESEND_COOLDOWN_SECONDS = 60
        /**
         * Passes the address as the "userEmail" extra that onCreate and setupViews read.
         */
        fun start(context: Context, email: String) {
            val intent = Intent(context, SignInEmailSendActivity::class.java)
            intent.putExtra("userEmail", email)
            context.startActivity(intent)
        }
    }
}
