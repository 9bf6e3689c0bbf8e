/*
 * Keeps every link navigation inside the same WebView by loading it there and reporting it
 * handled.
 */
package com.evsato.premo.startregister.airbnb

import android.webkit.WebView
import android.webkit.WebViewClient

class CaptchaWebViewClient(): WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view?.loadUrl(url!!)
        return true
    }
}
