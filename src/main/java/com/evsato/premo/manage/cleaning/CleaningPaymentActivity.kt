/*
 * Hosts the cleaning payment page in a WebView. start() passes a payment link and a success link;
 * onCreate reads both, sets up a toolbar whose back label goes through onBackPressed, and then
 * loads the payment link. The web client shows a progress dialog while each page loads, opens the
 * success screen when a navigated URL contains the success link, and shows a message for main-page
 * load errors. Back presses and later resumes both step the WebView history back when it can go
 * back.
 */
package com.evsato.premo.manage.cleaning

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R

class CleaningPaymentActivity : BaseActivity() {

    companion object {

        private const val paymentLinkKey = "PAYMENT_LINK"
        private const val paymentSuccessLinkKey = "PAYMENT_SUCCESS_LINK"

        fun start(context: Context, paymentLink: String, paymentSuccessLink: String) {
            val intent = Intent(context, CleaningPaymentActivity::class.java)
            intent.putExtra(paymentLinkKey, paymentLink)
            intent.putExtra(paymentSuccessLinkKey, paymentSuccessLink)
            context.startActivity(intent)
        }
    }

    private var paymentLink: String = ""
    private var paymentSuccessLink: String = ""

    private var isFirstResume: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleaning_payment)

        readIntentExtras()
        setupToolbar()
        setupWebView()
    }

    private fun readIntentExtras() {
        // Missing extras become empty strings.
        paymentLink = intent.getStringExtra(paymentLinkKey) ?: ""
        paymentSuccessLink = intent.getStringExtra(paymentSuccessLinkKey) ?: ""
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
        }

        val mTitle: TextView = findViewById(ViewIds.tv_back)
        mTitle.setOneClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        findViewById<WebView>(ViewIds.web_view).let { webView ->
            val webSettings = webView.settings
            // JavaScript, automatic window opening and DOM storage are enabled so the payment
            // page's scripts can run.
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.domStorageEnabled = true

            webView.webChromeClient = WebChromeClient()

            webView.webViewClient = object : WebViewClient() {
                // Matching is a substring test, so any URL that contains the success link, even
                // with extra query parameters, opens the success screen. Returning false still
                // lets the WebView load that URL itself.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.run {
                        if (contains(paymentSuccessLink)) {
                            CleaningManagerSuccessActivity.start(this@CleaningPaymentActivity, true)
                        }
                    }
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // The progress dialog is shown for each page start, including redirects, and
                    // is dismissed in onPageFinished.
                    showProgress(activity = this@CleaningPaymentActivity)
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    dismissDialog()
                    super.onPageFinished(view, url)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // A load error of the main page shows a message with the error's text.
                    if (request?.isForMainFrame == true) {
                        showMessage(R.drawable.ic_fail_gray, error?.description?.toString() ?: "")
                    }
                }
            }

            webView.loadUrl(paymentLink)
        }
    }

    override fun onBackPressed() {
        findViewById<WebView>(ViewIds.web_view).let { webView ->
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The WebView is paused together with the activity and resumed in onResume.
        findViewById<WebView>(ViewIds.web_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(ViewIds.web_view).let { webView ->
            webView.onResume()
            // The first resume, which follows onCreate, is skipped. Any later resume, for example
            // returning from the success screen or from another app, moves the WebView back one
            // page if it can go back.
            if (isFirstResume.not()) {
                if (webView.canGoBack()) {
                    webView.goBack()
                }
            }
            isFirstResume = false
        }
    }
}
