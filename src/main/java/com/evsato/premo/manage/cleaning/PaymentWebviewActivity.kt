/*
 * Shows the payment page for a cleaning-service order in a WebView and detects when the payment
 * has finished. onCreate reads the product code, quantity and timestamp from the launching intent.
 * After a 100 ms delay it asks PropertyViewModel to request the service for the current property.
 * The observed response body is HTML, which is loaded into the WebView, and the response's
 * "complete-url" header is kept in completeUrl. During browsing, http(s) navigation that starts
 * with completeUrl opens CleaningManagerSuccessActivity, while other schemes are handed to other
 * apps or to a store page.
 */
package com.evsato.premo.manage.cleaning

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.lifecycle.Observer
import app.core.BaseActivity
import com.evsato.premo.R
import app.core.main.config.payment.CleaningProducts
import app.database.CacheStore
import app.data.viewmodel.device.PropertyViewModel
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.android.ext.android.inject
import java.io.IOException
import java.net.URISyntaxException

class PaymentWebviewActivity : BaseActivity() {

    companion object {
        private const val ProductCodeExtra = "PRODUCT_CODE"
        private const val QtyExtra = "QTY"
        private const val TimestampExtra = "TIMESTAMP"

        /**
         * Packs the three extras that readIntentExtras reads back. The timestamp travels as a Long
         * and later reaches the view model as its decimal string.
         */
        fun start(context: Context, productCode: String, qty: String, timestamp: Long) {
            val intent = Intent(context, PaymentWebviewActivity::class.java).apply {
                putExtra(ProductCodeExtra, productCode)
                putExtra(QtyExtra, qty)
                putExtra(TimestampExtra, timestamp)
            }
            context.startActivity(intent)
        }
    }

    private val tag7 = "PaymentWebviewActivity"

    private var productCode: String = ""
    private var qty: String = ""
    /**
     * readIntentExtras always assigns this, using 0 when the extra is absent, so requestPayment
     * sends "0" in that case.
     */
    private var timestamp: Long? = null

    private val viewModel: PropertyViewModel by inject()
    /**
     * URL prefix that marks a finished payment. It is set from the first response's header and
     * overwritten by any non-empty header seen in shouldInterceptRequest.
     */
    private var completeUrl: String? = null

    /**
     * Makes onResume skip the step back on the first resume after onCreate, so only later resumes
     * rewind the WebView.
     */
    private var firstLoad = true

    private var placeholder = ""

    /**
     * One client shared by all intercepted requests.
     */
    private val httpClient = OkHttpClient.Builder().build()

    private fun readIntentExtras() {
        productCode = intent.getStringExtra(ProductCodeExtra).orEmpty()
        qty = intent.getStringExtra(QtyExtra).orEmpty()
        timestamp = intent.getLongExtra(TimestampExtra, 0)
    }

    /**
     * The progress shown here is dismissed by whichever observer in observeViewModel fires.
     */
    private fun requestPayment() {
        showProgress(this@PaymentWebviewActivity)
        // The result arrives through the LiveData observed in observeViewModel, not as a return
        // value.
        viewModel.requestCleaningService(
            CacheStore.getCurrentProperty(this).id,
            timestamp.toString(),
            productCode,
            qty
        )
    }

    private fun setupBackButton() {
        (findViewById<View>(R.id.img_back) as ImageView).setOneClickListener {
            onBackPressed()
        }
    }

    private fun observeViewModel() {
        viewModel.cleaningRequestResponse.observe(this, Observer {
            // The body is read once into a string, which consumes it.
            val response = it.body()!!
            val html = response.string()
            // Null when the header is absent, which disables the success check until an
            // intercepted request supplies a value.
            completeUrl = it.headers()["complete-url"]
            loadHtml(html)
            dismissDialog()
        })
        viewModel.responseFailedResult.observe(this, Observer {
            val message =
                "Observe propertyViewModel.responseFailedLiveData::${it.apiName} ${it.apiType} ${it.errorCode} ${it.error}"
            dismissDialog()
        })
    }

    /**
     * Runs on each response, so settings and the client are applied again every time.
     */
    private fun loadHtml(html: String) {
        val webView = findViewById<View>(R.id.webview) as WebView
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true

        // Base64 keeps characters such as '#' or '%' in the HTML from being read as URL syntax by
        // loadData.
        val data = html.toByteArray(Charsets.UTF_8)
        val input = Base64.encodeToString(data, Base64.NO_PADDING)
        webView.loadData(input, "text/html", "base64")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                dismissDialog()
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Each page start shows progress, and onPageFinished dismisses it.
                showProgress(this@PaymentWebviewActivity)
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            // Re-requests API pages to pick up the completion URL from the response header
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {

                // Only URLs containing the API host string, in any case, are fetched a second time
                // here. Returning super's result still lets WebView load the page normally, so
                // such a URL is requested twice.
                if (request!!.url.toString()
                        .contains("https://api.service.example/", ignoreCase = true)
                ) {
                    val client = httpClient
                    try {
                        val okResponse =
                            client.newCall(Request.Builder().url(request.url.toString()).build()).execute()
                        if (okResponse != null) {
                            val header = okResponse.header("complete-url")
                            if (!header.isNullOrEmpty()) {
                                completeUrl = header
                            }
                            // Only the header is needed, so the response is closed without reading
                            // its body.
                            okResponse.close()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // Every scheme other than http, https and javascript: is treated as an app link.
                // For example, "tel:123" parses to an intent whose data string is "tel:123", which
                // ACTION_VIEW then opens.
                if (!url!!.startsWith("http://") && !url.startsWith("https://")
                    && !url.startsWith("javascript:")
                ) {
                    var intent: Intent? = null
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        // Only the data string of the parsed intent is reused, so any action,
                        // package or extras in the link are dropped.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(intent.dataString)
                            )
                        )
                        return true
                    } catch (ex: URISyntaxException) {
                    } catch (ex: ActivityNotFoundException) {
                        // Not an Android handler registered.
                        if (intent != null) {
                            // Check if it's something we want to handle
                            if (handleExternalScheme(intent.scheme)) {
                                // A scheme listed in handleExternalScheme sends the user to that
                                // app's store page.
                                return true
                            }
                            // check package
                            val packageName = intent.getPackage()
                            // Otherwise, the package named in an intent: URI is used to open its
                            // store listing.
                            if (packageName != null) {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=$packageName")
                                    )
                                )
                                return true
                            }
                        }
                    }
                } else {
                    // Copied to a local so the null check still holds while startsWith uses it.
                    val expectedUrl = completeUrl
                    if (!expectedUrl.isNullOrEmpty() && url.startsWith(expectedUrl, ignoreCase = true)) {
                        CleaningManagerSuccessActivity.start(
                            this@PaymentWebviewActivity,
                            true
                        )
                    }
                    // WebView still loads the URL itself, including the completion URL.
                    return false
                }
                // Reached when parsing fails or no fallback applies, so WebView tries the URL
                // itself.
                return false
            }
        }
    }

    /**
     * Checks the five configured schemes in the order third, first, second, fourth, fifth,
     * ignoring case, and stops at the first match. A match opens that app's store page.
     */
    fun handleExternalScheme(scheme: String?): Boolean {
        if (CleaningProducts.thirdAppScheme().equals(scheme, ignoreCase = true)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CleaningProducts.thirdAppPackage())))
            return true
        } else if (CleaningProducts.firstAppScheme().equals(scheme, ignoreCase = true)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CleaningProducts.firstAppPackage())))
            return true
        } else if (CleaningProducts.secondAppScheme().equals(scheme, ignoreCase = true)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CleaningProducts.secondAppPackage())))
            return true
        } else if (CleaningProducts.fourthAppScheme().equals(scheme, ignoreCase = true)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CleaningProducts.fourthAppPackage())))
            return true
        } else if (CleaningProducts.fifthAppScheme().equals(scheme, ignoreCase = true)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CleaningProducts.fifthAppPackage())))
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.evsato.premo.R.layout.activity_payment_webview)
        readIntentExtras()
        setupBackButton()
        observeViewModel()
        // Posted to the main looper after the observers are registered, so the response cannot
        // arrive before anything is listening.
        Handler(Looper.getMainLooper()).postDelayed({
            requestPayment()
        }, 100)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView together with the activity.
        findViewById<WebView>(R.id.webview).onPause()
    }

    override fun onResume() {
        super.onResume()
        val webView = findViewById<WebView>(R.id.webview)
        webView.onResume()
        // On a return from another app, such as one opened by an app link, the WebView steps back
        // one page.
        if (!firstLoad && webView.canGoBack()) {
            webView.goBack()
        }
        firstLoad = false

    }
}
