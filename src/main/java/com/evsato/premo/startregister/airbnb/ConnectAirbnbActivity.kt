/*
 * Collects an Airbnb email and password, then drives a chain of PropertyViewModel requests: email
 * verification, a cookie-bearing authorize call, and, for an existing app user, a
 * reservation-token update. Each request sets the shared isPending flag, and every LiveData
 * observer acts only while that flag is set and clears it first. Whichever observer fires first
 * consumes a pending request, and values replayed to observers with no request outstanding are
 * ignored. A 420 failure sends the user to AirbnbCaptchaActivity. A successful result from it
 * re-sends the stored cookies and authorizeBody, so those two fields must survive between the two
 * screens. Observers are attached in onCreate and detached in onDestroy.
 */
package com.evsato.premo.startregister.airbnb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.dialog.SecurityCodeDialog
import app.ui.util.KeyboardVisibilityObserver
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.listing.body.AirbnbV1AuthorizeBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateReservationBodyModel
import com.evsato.premo.startregister.ConnectYourHomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Headers
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphButton

class ConnectAirbnbActivity : BaseActivity() {

    private val logTag = "ConnectAirbnbActivity"
    /**
     * Created in setupViews and disposed in onDestroy, so setupViews must run in onCreate before
     * the activity can be destroyed.
     */
    private lateinit var keyboardVisibilityUtils: KeyboardVisibilityObserver

    // State of viewModel
    // 보류중
    private var isPending = false
    private var hasPendingLogin = false
    private var hasPendingRetry = false
    private var hasPendingUpdate = false
    /**
     * Set by retryAuthorize just before it re-sends the authorize request, so a further 420 opens
     * the captcha screen with a sign-in prompt instead of an empty message; voidResponse and the
     * 420 handler clear it.
     */
    private var isCaptcha = false

    private val viewModel: PropertyViewModel by viewModel()
    /**
     * Filled from the airlock block of a 420 failure and handed to the captcha screen.
     */
    private var airlockId = ""
    private var pendingToken = ""

    /**
     * Taken from the same 420 airlock block; it stays empty if no 420 was seen, and it is passed
     * on to ConnectYourHomeActivity.
     */
    private var airBnBUserId = ""
    /**
     * Both input layouts contain a child with id edit_inputText, so the lookup goes through the
     * containing layout; resolved on first use, which must come after setContentView.
     */
    private val emailEditTextLazy by lazy {
        findViewById<View>(R.id.connect_email_layout).findViewById<EditText>(R.id.edit_inputText)
    }
    private val passwordEditTextLazy by lazy {
        findViewById<View>(R.id.connect_password_layout).findViewById<EditText>(R.id.edit_inputText)
    }

    // Data
    private var pendingMessage = ""
    private var pendingEmail = ""
    /**
     * The joined Set-Cookie value and the password-grant body, both kept so retryAuthorize can
     * repeat the exact authorize request after the captcha.
     */
    private var cookies = ""
    private var authorizeBody = AirbnbV1AuthorizeBodyModel()

    private fun setupViews() {
        // When the keyboard appears, scrolls down by the amount the callback supplies and keeps
        // the horizontal position, so the focused field stays visible.
        keyboardVisibilityUtils = KeyboardVisibilityObserver(window, {
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            scrollView.smoothScrollTo(scrollView.scrollX, scrollView.scrollY + it)
        })

        findViewById<View>(R.id.connect_email_layout).apply { findViewById<ImageButton>(R.id.actionBtn).visibility = View.GONE }
        setupClearableInputs(
            findViewById<View>(R.id.connect_email_layout).findViewById(R.id.inputcard),
            findViewById<View>(R.id.connect_email_layout).findViewById(R.id.edit_inputText),
            findViewById<View>(R.id.connect_email_layout).findViewById(R.id.tv_hint),
            getString(R.string.enter_airbnb_email),
            findViewById<View>(R.id.connect_email_layout).findViewById(R.id.btn_textClear),
            findViewById<View>(R.id.connect_password_layout).findViewById(R.id.inputcard),
            findViewById<View>(R.id.connect_password_layout).findViewById(R.id.edit_inputText),
            findViewById<View>(R.id.connect_password_layout).findViewById(R.id.tv_hint),
            getString(R.string.enter_airbnb_password),
            findViewById<View>(R.id.connect_password_layout).findViewById(R.id.btn_textClear),
            findViewById<View>(R.id.connect_password_layout).findViewById(R.id.btn_showHide),
            findViewById<NeumorphButton>(R.id.btn_connect_airbnb)
        )

        // Tapping the background drops the keyboard from both fields.
        findViewById<LinearLayout>(R.id.linear).setOneClickListener {
            hideKeyboard(findViewById<View>(R.id.connect_password_layout).findViewById(R.id.edit_inputText))
            hideKeyboard(findViewById<View>(R.id.connect_email_layout).findViewById(R.id.edit_inputText))
        }
        findViewById<TextView>(R.id.tv_back).setOneClickListener {
            onBackPressed()
        }
        // Connecting always starts from email verification, not from the authorize step.
        findViewById<NeumorphButton>(R.id.btn_connect_airbnb).setOneClickListener {
            verifyAirbnbEmail()
        }
    }

    /**
     * Appends every Set-Cookie value with no separator, for example "a=1; Path=/" and "b=2" give
     * "a=1; Path=/b=2"; returns an empty string when the header is absent.
     */
    private fun readSetCookies(headers: Headers): String {
        var cookies = ""
        headers.toMultimap()["Set-Cookie"]?.forEach {
            cookies += it
        }
        return cookies
    }

    /**
     * The result comes back to onActivityResult under CAPTCHA_REQUEST_CODE.
     */
    private fun startCaptchaActivity(airLockId: String, msg: String) {
        val intent = Intent(baseContext, AirbnbCaptchaActivity::class.java)
        intent.putExtra("airLockId", airLockId)
        intent.putExtra("msg", msg)
        startActivityForResult(intent, CAPTCHA_REQUEST_CODE)
    }

    private fun removeObservers() {
        viewModel.oneClickResult.removeObservers(this)
        viewModel.voidResponse.removeObservers(this)

        viewModel.airbnbV1EmailResult.removeObservers(this)

        viewModel.responseFailedResult.removeObservers(this)
    }

    /**
     * Reached from a SUCCESS oneClickResult; sets isPending again so the next observer response is
     * handled.
     */
    private fun proceedAfterSuccess() {
        isPending = true
        showProgress(this)
        viewModel.fetchAirbnbAccounts()
    }

    /**
     * bev is the joined cookie string from readSetCookies, sent together with the body.
     */
    private fun requestAuthorizeWithCookies(bev: String, body: AirbnbV1AuthorizeBodyModel) {
        isPending = true
        showProgress(this)
        viewModel.authorizeAirbnbV1(bev, body)
    }

    /**
     * Reads the email at the moment of the click, so later edits to the field do not affect a
     * request already in flight.
     */
    private fun verifyAirbnbEmail() {
        isPending = true
        showProgress(this)
        val email = emailEditTextLazy.text.toString()
        viewModel.verifyAirbnbAccount(email)
    }

    /**
     * Runs on the main dispatcher after a 300 ms delay and reuses the stored cookies and body
     * instead of rebuilding them from the fields.
     */
    private fun retryAuthorize() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            isCaptcha = true
            requestAuthorizeWithCookies(cookies, authorizeBody)
        }
    }

    private fun observeViewModel() {
        // SUCCESS moves on to fetching accounts, and NOT_ACCESSIBLE reports an already registered
        // account. For that case the email field is refocused with its text selected so the user
        // can retype it; any other code shows the generic wrong-information message.
        viewModel.oneClickResult.observe(this, Observer {
            if (isPending) {
                isPending = false
                if (it.result.code == ResultCode.SUCCESS.value) {
                    proceedAfterSuccess()
                } else if (it.result.code == ResultCode.NOT_ACCESSIBLE.value) {
                    showMessage(R.drawable.ic_fail_gray, getString(R.string.connect_airbnb_already_registered_msg))
                    dismissDialog()

                    emailEditTextLazy.requestFocus()
                    emailEditTextLazy.selectAll()
                } else {
                    showMessage(R.drawable.ic_fail_gray, getString(R.string.connect_airbnb_information_wrong_msg))
                    dismissDialog()
                }
            }
        })
        // On success, clears WebView cookies and captures the new Set-Cookie header. It then
        // builds a password grant from the fields' current text and authorizes; an unsuccessful
        // response only dismisses the dialog.
        viewModel.voidResponse.observe(this, Observer {
            if (isPending) {
                isPending = false
                isCaptcha = false
                if (it.isSuccessful) {
                    clearCookies(this)
                    cookies = readSetCookies(it.headers())
                    authorizeBody = AirbnbV1AuthorizeBodyModel().apply {
                        grant_type = GRANT_TYPE_PASSWORD
                        username = emailEditTextLazy.text.toString()
                        password = passwordEditTextLazy.text.toString()
                    }
                    requestAuthorizeWithCookies(cookies, authorizeBody)
                }
            }
            dismissDialog()
        })

        // An initialized CacheStore means a signed-in app user, whose reservation token is updated
        // in place. Otherwise the token, email and Airbnb user id are handed to
        // ConnectYourHomeActivity.
        viewModel.airbnbV1EmailResult.observe(this, Observer {
            if (isPending) {
                isPending = false
                val accessToken = it.accessToken
                val email = emailEditTextLazy.text.toString()
                if (CacheStore.isInitialized(applicationContext)) {
                    updateAirbnbAccessToken(accessToken)
                } else {
                    ConnectYourHomeActivity.start(
                        this@ConnectAirbnbActivity,
                        accessToken, email, airBnBUserId
                    )
                }
            }
            dismissDialog()
        })

        // Handles the outcome of the token update: SUCCESS opens MainActivity, and NOT_ACCESSIBLE
        // shows the expiry title and content joined by a newline.
        viewModel.syncResult.observe(this, Observer {
            if (isPending) {
                isPending = false
                if (it.result.code == ResultCode.SUCCESS.value) {
                    MainActivity.start(applicationContext)
                } else if (it.result.code == ResultCode.NOT_ACCESSIBLE.value) {
                    val msg = getString(R.string.dialog_airbnb_token_expiry_title) + "\n" + getString(R.string.dialog_airbnb_token_expiry_content)
                    showMessage(R.drawable.ic_fail_gray, msg)
                } else {
                    showMessage(R.drawable.ic_fail_gray, getString(R.string.connect_airbnb_information_fetch_wrong_msg))
                }
            }

        })

        // Any status other than 420 shows the generic wrong-information message.
        viewModel.responseFailedResult.observe(this, Observer {
            if (isPending) {
                isPending = false
                // 420: an airlock check is required, continue in the captcha screen
                if (it.statusCode == 420) {
                    // Inside run, airlockId names the airlock's own property, so the activity
                    // field is qualified explicitly.
                    it.clientErrorInfo.airlock.run {
                        airBnBUserId = userId
                        this@ConnectAirbnbActivity.airlockId = airlockId
                    }
                    if (isCaptcha) {
                        startCaptchaActivity(airlockId, "Please sign in Airbnb site.")
                    } else {
                        startCaptchaActivity(airlockId, "")
                    }
                    // Cleared here so a later authorize attempt starts without the captcha flag
                    // unless retryAuthorize sets it again.
                    isCaptcha = false
                    if (isCaptcha) {
                        requestAuthorizeWithCookies(cookies, authorizeBody)
                    }
                } else {
                    showMessage(R.drawable.ic_fail_gray, getString(R.string.connect_airbnb_information_wrong_msg))
                }
            }
            dismissDialog()
        })
    }

    private fun showDeleteAccountDialog() {
        SecurityCodeDialog.newInstance().also {
            it.show(supportFragmentManager, "askDeleteAccountDialogFragment")
            it.setContentListener {
            }
        }
    }

    /**
     * Requires a current user in CacheStore; the !! throws if there is none. Unlike the other
     * requests, it shows no progress.
     */
    private fun updateAirbnbAccessToken(airBnBAccessToken: String) {
        isPending = true
        val id = CacheStore.getCurrentUser()!!.id
        val body = PropertyUpdateReservationBodyModel().apply {
            userId = id
            this.airBnBAccessToken = airBnBAccessToken
        }
        viewModel.updateAirbnbReservation(body)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only RESULT_OK from the captcha screen triggers a retry; a cancel leaves the form as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //airbnb capture activity 를 통해 돌아오는 결과.
        if (requestCode == CAPTCHA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            retryAuthorize()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_airbnb)

        setupViews()

        // The password variation masks the typed text; TYPE_TEXT_VARIATION_NORMAL is zero, so it
        // adds no bits.
        passwordEditTextLazy.inputType = EditorInfo.TYPE_CLASS_TEXT or
                EditorInfo.TYPE_TEXT_VARIATION_NORMAL or
                EditorInfo.TYPE_TEXT_VARIATION_PASSWORD

        // Reset before observers attach, so any value LiveData replays on observe is ignored.
        isPending = false
        observeViewModel()
    }

    override fun onDestroy() {
        // The keyboard observer is disposed before super.onDestroy, and the LiveData observers are
        // removed after it.
        keyboardVisibilityUtils.dispose()
        super.onDestroy()
        removeObservers()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the captcha screen's result.
         */
        private const val CAPTCHA_REQUEST_CODE = 0x12c
        private const val GRANT_TYPE_PASSWORD = "password"

        fun start(context: Context) {
            context.startActivity(Intent(context, ConnectAirbnbActivity::class.java))
        }
    }

    /**
     * Removes all WebView cookies and flushes the change, so a new login does not carry an earlier
     * session's cookies.
     */
    fun clearCookies(context: Context?) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
