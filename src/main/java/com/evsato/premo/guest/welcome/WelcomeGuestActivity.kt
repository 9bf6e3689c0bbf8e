/*
 * Lets a guest enter an entry code, sends it with the cached user's id to create a guest record
 * and opens a completion screen on success. onCreate builds the views and subscribes to two
 * UserViewModel LiveData streams, createGuestResult and failureResult. A requestInProgress flag is
 * set when Next is tapped and cleared by whichever observer handles the reply first. This makes
 * both observers ignore values not tied to a tap, such as a value LiveData already holds when
 * observation starts. A keyboard observer scrolls the form up when the keyboard opens and is
 * disposed in onDestroy.
 */
package com.evsato.premo.guest.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import app.data.type.ResultCode
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import app.ui.util.KeyboardVisibilityObserver
import com.evsato.premo.R
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.user.body.UserGuestBodyModel
import com.evsato.premo.sdk.api.model.user.response.GuestCreateResponse
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView

class WelcomeGuestActivity : BaseActivity() {

    private val TAG: String = "WelcomeGuestActivity"
    private val viewModel: UserViewModel by viewModel()
    private val welcomeGuestEdit by lazy {
        // The field is resolved on first access, which must come after setContentView; the edit
        // text sits inside the connectPasswordLayout include.
        findViewById<View>(ViewIds.connectPasswordLayout).findViewById<EditText>(ViewIds.editInputText)
    }
    private lateinit var keyboardVisibilityUtils: KeyboardVisibilityObserver
    private var requestInProgress = false

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WelcomeGuestActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Clearing the task makes this activity the task root, so setupViews hides the back label.
         */
        fun startNewTask(context: Context) {
            val intent = Intent(context, WelcomeGuestActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_guest)
        setupViews()
        observeViewModel()
    }

    override fun onDestroy() {
        // keyboardVisibilityUtils is lateinit and assigned in setupViews during onCreate.
        keyboardVisibilityUtils.dispose()
        super.onDestroy()
    }

    private fun setupViews() {
        // As task root there is nothing beneath to return to; INVISIBLE hides the label but keeps
        // its layout space.
        if (isTaskRoot) {
            findViewById<TextView>(ViewIds.tvBack).visibility = View.INVISIBLE
        }

        // Scrolls the content up by the keyboard height when the keyboard appears
        keyboardVisibilityUtils = KeyboardVisibilityObserver(window, { keyboardHeight ->
            findViewById<ScrollView>(ViewIds.scrollView).run {
                val scrollTo = scrollX
                // The target y is the current offset plus the keyboard height; for example,
                // scrollY 120 with a keyboard of 800 gives 920, while x stays put.
                val scrollBy = scrollY + keyboardHeight
                smoothScrollTo(scrollTo, scrollBy)
            }
        })

        findViewById<View>(ViewIds.connectPasswordLayout).run {
            val card = findViewById<NeumorphCardView>(ViewIds.inputcard)
            val password = findViewById<EditText>(ViewIds.editInputText)
            val hint = findViewById<TextView>(ViewIds.tvHint)
            val desc = getString(R.string.enter_entry_code)
            val nextBtn = this@WelcomeGuestActivity.findViewById<NeumorphButton>(ViewIds.btnNext)
            setupNumericInput(card, password, hint, desc, nextBtn)
        }

        findViewById<TextView>(ViewIds.tvBack).setOneClickListener {
            onBackPressed()
        }
        findViewById<NeumorphButton>(ViewIds.btnNext).setOneClickListener {
            requestActivation()
        }
        findViewById<TextView>(ViewIds.tvSkipDashboard).setOneClickListener {
            // This activity is not finished, so back from the main screen returns here.
            GuestMainActivity.start(this)
        }
    }

    private fun requestActivation() {
        // Set before the request so that the reply is accepted by the observers.
        requestInProgress = true
        val body = UserGuestBodyModel().run {
            // The !! throws if no user is cached.
            userId = CacheStore.currentUser!!.id
            activationCode = welcomeGuestEdit.text.toString()
            this
        }
        viewModel.createGuest(body)
    }

    private fun observeViewModel() {
        viewModel.createGuestResult.observe(this, object: Observer<GuestCreateResponse> {
            override fun onChanged(response: GuestCreateResponse?) {
                response ?: return
                // Without a pending tap the value is ignored; clearing the flag makes the failure
                // observer skip any reply for the same request.
                if (!requestInProgress) return
                requestInProgress = false
                when(response.result.code) {
                    // On success the reservation id is passed on and this screen is finished so
                    // back does not return to it; payload!! throws if a success carries no
                    // payload.
                    ResultCode.SUCCESS.value -> {
                        WelcomeGuestCompleteActivity.startWithReservId(
                            this@WelcomeGuestActivity, response.payload!!.reservId)
                        finish()
                    }
                    else -> {
                        // Any non-success result code shows the same entry-code error as a
                        // transport failure.
                        showEntryCodeError()
                    }
                }
            }
        })
        viewModel.failureResult.observe(this, object: Observer<ResponseFailedModel> {
            override fun onChanged(it: ResponseFailedModel?) {
                it ?: return
                val message = "it statusCode Message ErrorCode : ${it.statusCode} + ${it.message} + ${it.errorCode}"
                // Shares the flag with the result observer, so only the first reply for a tap
                // shows an error.
                if (!requestInProgress) return
                requestInProgress = false
                showEntryCodeError()
            }
        })
    }

    private fun showEntryCodeError() {
        showMessage(R.drawable.ic_fail_gray, getString(R.string.entry_code_fail))
    }
}
