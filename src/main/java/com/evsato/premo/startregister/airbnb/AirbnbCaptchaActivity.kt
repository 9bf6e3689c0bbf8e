/*
 * Opens a web page for an airlock id from the intent in a WebView and returns RESULT_OK from the
 * accept button or RESULT_CANCELED from back. setupButtons also configures the WebView, so
 * onCreate calls it before loadAirlockUrl. The progress dialog opened by the load closes when the
 * chrome client reports progress 100. An optional "msg" extra is shown as a message when present.
 */
package com.evsato.premo.startregister.airbnb

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton

class AirbnbCaptchaActivity: BaseActivity() {
    companion object {
        /**
         * Only airLockId is put here, so the "msg" extra read in onCreate is absent when the
         * activity is opened through this helper.
         */
        fun start(context: Context, airLockId: String) {
            context.startActivity(Intent(context, AirbnbCaptchaActivity::class.java).also {
                it.putExtra("airLockId", airLockId)
            })
        }
    }

    val logTag = "AirbnbCaptchaAcitivy"

    /**
     * A null id is interpolated as the literal text "null" in the query.
     */
    private fun loadAirlockUrl(airLockId: String?) {
        showProgress(this@AirbnbCaptchaActivity)
        val urlString = "https://airbnb.com/airlock?al_id=$airLockId"
        findViewById<WebView>(R.id.web_view_captcha).loadUrl(urlString)
    }

    /**
     * Null and empty messages are skipped; the others are shown with the success icon.
     */
    private fun showMessage(msg: String?) {
        if (msg != null && msg != "") {
            this.showMessage(R.drawable.ic_success, msg)
        }
    }

    private fun setupWebView() {
        findViewById<WebView>(R.id.web_view_captcha).webViewClient = CaptchaWebViewClient()
        findViewById<WebView>(R.id.web_view_captcha).webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                val logMessage = "onJsAlert -> url:$url message:$message result:$result"
                return true
            }
        }
        // Replaces the client set just above
        findViewById<WebView>(R.id.web_view_captcha).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // This closes the dialog opened in loadAirlockUrl. It can fire again for each
                // later page, including links reloaded by CaptchaWebViewClient.
                if (newProgress == 100) {
                    dismissDialog()
                }
            }
        }

        findViewById<WebView>(R.id.web_view_captcha).settings.apply {
            // JavaScript and DOM storage are on and caching is off, so every load goes to the
            // network.
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
            // Because multiple windows are unsupported, window.open requests that scripts may make
            // load in this same WebView.
            setSupportMultipleWindows(false)
            loadWithOverviewMode = true
            useWideViewPort = true
            // Pinch zoom works while the on-screen zoom buttons stay hidden.
            builtInZoomControls = true
            setSupportZoom(true)
            displayZoomControls = false
        }
        findViewById<WebView>(R.id.web_view_captcha).overScrollMode = View.OVER_SCROLL_ALWAYS
        findViewById<WebView>(R.id.web_view_captcha).setBackgroundColor(ContextCompat.getColor(this, R.color.background_def))
    }

    fun setupButtons() {
        setupWebView()

        // Accept is enabled at once, so RESULT_OK can be returned before the page finishes or is
        // used.
        findViewById<NeumorphButton>(R.id.btn_accept).apply {
            isEnabled = true
            setButtonActive(this)
        }

        findViewById<TextView>(R.id.tv_back).setOneClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        findViewById<NeumorphButton>(R.id.btn_accept).apply {
            setOneClickListener {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airbnb_captcha)

        setupButtons()

        val airLockId = intent.getStringExtra("airLockId")
        val msg = intent.getStringExtra("msg")

        this.showMessage(msg)

        // Called after setupButtons so the clients and settings are already in place.
        loadAirlockUrl(airLockId)

        val logMessage = "airLockId:$airLockId msg:$msg"
    }
}
