/*
 * Shows a purchase message containing the user's email, with a link to an onboarding tutorial
 * video, and lets the user go back or log out. Logging out happens in two steps. First,
 * requestLogout shows progress and asks UserViewModel to log out. Second, the logoutResult
 * observer, attached only between onResume and onPause, completes the work. The logoutPending flag
 * ties the two together, so the observer acts on one result only. On success it signs out of
 * Firebase, clears the cache and opens SignInActivity; on any other code it just closes the
 * progress dialog.
 */
package com.evsato.premo.signIn

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel

import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.UserResultModel

import org.koin.androidx.viewmodel.ext.android.viewModel

import soup.neumorphism.NeumorphButton

import java.util.Locale
import java.util.regex.Pattern

class NoAccountActivity : BaseActivity() {
    companion object {
        /**
         * Passes the email and id as extras under the same keys that onCreate reads back.
         */
        fun start(context: Context, email: String, id: String) {
            val starter = Intent(context, NoAccountActivity::class.java)
            starter.putExtra("userEmail", email)
            starter.putExtra("userId", id)
            context.startActivity(starter)
        }
    }

    private val viewModel: UserViewModel by viewModel()
    private var userEmail = ""
    private var userId = ""
    /**
     * Set only by the back and logout clicks, and cleared once a result is handled, so results not
     * started from this screen are ignored.
     */
    private var logoutPending = false
    private lateinit var mAuth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_account)
        mAuth = FirebaseAuth.getInstance()
        userEmail = (intent.getStringExtra("userEmail")).toString()
        userId = (intent.getStringExtra("userId")).toString()
        logoutPending = false
        setupClickListeners()
    }

    override fun onPause() {
        super.onPause()
        // The observer is removed on pause and re-added on resume. A new observer receives the
        // latest value the LiveData holds, which logoutPending then filters.
        removeLogoutObserver()
    }

    override fun onResume() {
        super.onResume()
        observeLogout()
    }

    private fun setupClickListeners() {
        setupPurchaseMessage()
        val tvBack = findViewById<TextView>(R.id.tv_back)
        // Back closes the screen without requesting a logout.
        tvBack.setOneClickListener {
            logoutPending = true
            finish()
        }
        val btnLogout = findViewById<NeumorphButton>(R.id.btn_logOut)
        // The flag must be set before the request, so that the observer accepts the result that
        // request produces.
        btnLogout.setOneClickListener {
            logoutPending = true
            requestLogout(userId)
        }
    }

    private fun setupTutorialLink() {
        val pattern = Pattern.compile(getString(R.string.onboarding_video))
        Linkify.addLinks(
            findViewById<TextView>(R.id.tv_purchase_msg),
            pattern,
            getString(R.string.link_onboarding_tutorial_video),
            null,
            Linkify.TransformFilter { _, _ -> "" }
        )
        findViewById<TextView>(R.id.tv_purchase_msg)
            .setLinkTextColor(ContextCompat.getColor(this, R.color.dodgerBlue))
    }

    private fun setupPurchaseMessage() {
        // The message resource holds a format placeholder, which is filled with the email using
        // the device locale.
        val string = String.format(Locale.getDefault(), getString(R.string.no_account_purchase_msg), userEmail)
        val link = getString(R.string.onboarding_video)
        val span = SpannableString(string)
        // The message must contain the link text; otherwise start is -1 and setSpan rejects the
        // range. For example, a 5-character link found at index 10 colours characters 10 to 14,
        // with end 15 exclusive.
        val start = string.indexOf(link)
        val end = start + link.length
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.dodgerBlue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_purchase_msg).text = span
        // Tapping anywhere on the TextView, not just the coloured span, opens the tutorial URL in
        // whichever app handles ACTION_VIEW.
        findViewById<TextView>(R.id.tv_purchase_msg).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.link_onboarding_tutorial_video))))
        }
    }

    private fun removeLogoutObserver() {
        viewModel.logoutResult.removeObservers(this)
    }

    private fun requestLogout(userId: String) {
        // The progress dialog stays up until the observer closes it, either directly on failure or
        // through signOut on success.
        showProgress(this)
        viewModel.logout(userId)
    }

    private fun observeLogout() {
        // it?.let skips null values posted to the LiveData.
        viewModel.logoutResult.observe(this, Observer<UserResultModel> {
            it?.let {
                val logMessage = "${PropertyViewModel.name}::logout:${it.result.msg}(${it.result.code})"
                // Only react to results of a logout started from this screen
                if (logoutPending) {
                    if (it.result.code == ResultCode.SUCCESS.value) {
                        signOut()
                    } else {
                        dismissDialog()
                    }
                    // Clearing the flag here means any repeated or later result does nothing until
                    // another click sets it again.
                    logoutPending = false
                }
            }
        })
    }

    private fun signOut() {
        val logMessage = "${PropertyViewModel.name}::signOut()"
        mAuth.signOut()
        // Firebase sign-out and cache clearing both happen before the sign-in screen is started,
        // so that screen sees no signed-in user.
        CacheStore.clear()
        SignInActivity.start(this)
        finish()
        dismissDialog()
    }
}
