/*
 * Shows a terms or privacy web page inside a WebView and closes when the close text is tapped.
 * onCreate sets the layout, then setupContent picks the URL from the intent's data host,
 * configures the WebView, shows a progress dialog and loads the page. The page's progress callback
 * dismisses that dialog once loading reaches 100.
 */
package com.evsato.premo.signIn

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import com.evsato.premo.R

class PolicyViewActivity : BaseActivity() {

    private val tag = "PolicyViewActivity"

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupContent() {

        val data = intent.data
        val window = this.window

        window.statusBarColor = ContextCompat.getColor(baseContext, R.color.ninja_trasparant_def)

        // The privacy link is the default, so missing intent data or a host other than "policy" or
        // "service" still loads it; the host "service" switches to the terms-of-service link.
        var link = getString(R.string.link_terms_privacy)

        if (data?.host == "policy") {
            link = getString(R.string.link_terms_privacy)
        }

        if (data?.host == "service") {
            link = getString(R.string.link_terms_service)
        }

        // Clients and settings are set before loadUrl so they already apply to the first page
        // load.
        configureWebView()

        // The dialog stays up until onProgressChanged reports 100 for the loading page.
        showProgress(this)
        findViewById<WebView>(R.id.web_view).loadUrl(link)

        val closeTv = findViewById<TextView>(R.id.tv_close)

        closeTv.setOneClickListener {
            finish()
        }

    }

    private fun configureWebView() {

        findViewById<WebView>(R.id.web_view).webViewClient = UrlOverrideClient()
        findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                return true
            }
        }

        findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    dismissDialog()
                }
            }
        }

        val settings = findViewById<WebView>(R.id.web_view).settings

        settings.javaScriptEnabled = true

        // 세션, 쿠키
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Popup 지원
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(false)

        // View 화면에 맞게 해주기
        settings.loadWithOverviewMode = true

        // 큰 이미지 사이즈에 맞추기
        settings.useWideViewPort = true

        // 스케일
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.displayZoomControls = false

        // 스크롤
        findViewById<WebView>(R.id.web_view).overScrollMode = View.OVER_SCROLL_ALWAYS

    }

    class UrlOverrideClient : WebViewClient() {
        /**
         * Every link followed inside the page is loaded in this same WebView, and returning true
         * stops the default handling of that navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null) {
                view.loadUrl(url!!)
            }
            return true
        }
    }

    /**
     * The layout must be set first, since setupContent looks up its views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy_view)
        setupContent()
    }

}
