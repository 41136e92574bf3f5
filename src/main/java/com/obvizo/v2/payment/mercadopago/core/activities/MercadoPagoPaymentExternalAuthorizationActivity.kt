/*
 * Hosts an external payment authorization page in a web view and hands off to
 * MercadoPagoPaymentLoadingCallbackActivity once the page navigates to a redirection callback URL.
 * The starting URL and section id come from the intent built by startActivity and are loaded in
 * initUI. The custom web view client hides the page and shows a loading dialog while each page
 * loads, and shows the page again when it finishes. isLoadingLiveData is shared with that dialog
 * fragment to track whether it is showing. Links outside the Mercado domains open in the internal
 * browser, and onStart/onStop keep the app-wide counter and stats tracking in step with this
 * screen.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import bpm.sushibox.GBPaymentMercadoPagoModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.R.id

import java.util.StringTokenizer

class MercadoPagoPaymentExternalAuthorizationActivity : GBNavbarActivity() {

    /**
     * Read from EXTRA_URL in onCreate and force-unwrapped when loaded in initUI, so the launching
     * intent must carry it.
     */
    private var url: String? = null
    /**
     * Assigned in initUI; the web view callbacks that show or dismiss it only run after that
     * assignment.
     */
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment
    /**
     * Passed to the loading dialog; true from when the dialog is shown in onPageStarted until
     * onPageFinished posts false.
     */
    val isLoadingLiveData = MutableLiveData<Boolean>()
    var sectionId: String? = null
        private set

    // Looked up on every access, like the layout's web view
    private val payment_webview: ObservableWebView?
        get() = findViewById(id.view_payment_webview)

    /**
     * The flag starts false so the first onPageStarted shows the dialog; postValue applies the
     * value later on the main thread.
     */
    init {
        isLoadingLiveData.postValue(false)
    }

    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = intent.getStringExtra(EXTRA_URL)
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)
        // The layout must be set before initUI, because payment_webview is found by id and is null
        // without it.
        setContentView(R.layout.mercadopago_payment_authorization_layout)
        initUI()
    }

    /**
     * init the UI
     */
    private fun initUI() {
        // Progress bar
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(
            sectionId,
            Languages.getCommerceCheckoutPaymentLoading(),
            -1,
            isLoadingLiveData
        )

        // DOM storage, database and JavaScript are turned on for the hosted payment pages.
        payment_webview!!.settings.domStorageEnabled = true
        payment_webview!!.settings.databaseEnabled = true
        payment_webview!!.settings.javaScriptEnabled = true
        payment_webview!!.settings.allowContentAccess = true
        payment_webview!!.webChromeClient = CustomWebChromeClient()
        payment_webview!!.webViewClient = object : CustomWebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The page is hidden during every load; onPageFinished shows it again unless the
                // finished URL is a callback.
                payment_webview!!.visibility = View.GONE
                // A callback URL is normalized by refractCallbackUrl and handed to the callback
                // activity, and this screen finishes.
                if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(
                        baseContext,
                        refractCallbackUrl(url)
                    )
                    finish()
                } else {
                    // The isAdded check keeps the dialog from being shown twice when several pages
                    // start before one finishes.
                    if (!isLoadingLiveData.value!! && !loadingFragment.isAdded) {
                        isLoadingLiveData.postValue(true)
                        loadingFragment.show(supportFragmentManager, TAG)
                    }
                }
            }

            // Same checks as the WebResourceRequest overload: the callback first, then external
            // domains; returning true stops the web view from loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return when {
                    Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url) -> {
                        MercadoPagoPaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            refractCallbackUrl(url!!)
                        )
                        finish()
                        true
                    }
                    isExternalUrl(url!!) -> {
                        IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, url, sectionId)
                        true
                    }
                    else -> super.shouldOverrideUrlLoading(view, url)
                }
            }

            // Request-based overload; its branches match the String overload, so changes must be
            // made in both.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                when {
                    request?.url != null && CommerceAPIUtils.isRedirectionUrlCallback(request.url.toString()) -> {
                        MercadoPagoPaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            refractCallbackUrl(request.url.toString())
                        )
                        finish()
                        return true
                    }
                    isExternalUrl(request!!.url.toString()) -> {
                        IntentUtils.startInternalBrowser(
                            this@MercadoPagoPaymentExternalAuthorizationActivity,
                            request.url.toString(),
                            sectionId
                        )
                        return true
                    }
                    else -> return super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Any request whose URL contains /logout clears session cookies; the request
                // itself still goes to the default handling.
                if (request?.url.toString().contains(URL_LOGOUT)) {
                    removeSessionCookies(view)
                }
                return super.shouldInterceptRequest(view, request)
            }

            // String-based overload of the logout check above; keep both in step.
            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                if (url!!.contains(URL_LOGOUT)) {
                    removeSessionCookies(view)
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                try {
                    // The dialog is dismissed only while the flag says it is showing; any
                    // exception from dismiss is logged instead of ending the activity.
                    if (isLoadingLiveData.value != null && isLoadingLiveData.value!!) {
                        loadingFragment.dismiss()
                    }
                } catch (ex: Exception) {
                    GBLog.e(TAG, ex.message, ex)
                }
                isLoadingLiveData.postValue(false)
                // A finished callback page stays hidden, since onPageStarted has already started
                // the callback activity and finished this one.
                if (url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    payment_webview!!.visibility = View.VISIBLE
                }
                super.onPageFinished(view, url)
            }

            // An empty array: no JavaScript interface names are declared for this page.
            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }
        }

        payment_webview!!.loadUrl(url!!)
    }

    companion object {
        /**
         * Substring matches against these decide isExternalUrl; any URL containing one of them is
         * treated as internal.
         */
        private val urlDomains = arrayOf("mercadopago.com", "mercadolibre.com", "mercadolivre.com")

        val TAG = "MercadoPagoPaymentExternalAuthorizationActivity"

        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"

        /**
         * Matched as a substring anywhere in a requested URL, not just the path.
         */
        private const val URL_LOGOUT = "/logout"

        /**
         * Start the activity
         * @param context - Context
         * @param url - String
         * @param sectionId - String
         */
        fun startActivity(context: Context, url: String, sectionId: String?) {
            val intent = Intent(context, MercadoPagoPaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            // NEW_TASK lets callers start this activity from a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Check if the url is external
     * @param url - String
     * @return - Boolean
     */
    fun isExternalUrl(url: String): Boolean {
        for (urlDomain in urlDomains) {
            if (url.contains(urlDomain)) {
                return false
            }
        }
        return true
    }

    /**
     * Refract the call back url
     * @param url - String
     * @return - String
     */
    fun refractCallbackUrl(url: String): String {
        // Turns a URL with several '?' separators into one with a single '?' followed by
        // '&'-joined parts.
        var url = url
        val mercadopagoCallbackTokenizer = StringTokenizer(url, "?")
        val nbparams = mercadopagoCallbackTokenizer.countTokens()

        // StringTokenizer skips empty tokens, so "a??b" gives 2 tokens and is returned unchanged
        // like any URL with at most one separator.
        if (nbparams in 0..2) {
            return url
        }

        var i = 0
        url = ""
        // Example: "a?b=1?c=2" has 3 tokens; the first gets "?", the middle gets "&", the last
        // gets nothing, giving "a?b=1&c=2".
        while (mercadopagoCallbackTokenizer.hasMoreTokens()) {
            url += mercadopagoCallbackTokenizer.nextToken()
            if (i == 0) {
                url += "?"
            } else if (i != nbparams - 1) {
                url += "&"
            }
            i++
        }
        return url
    }

    override fun onBackPressed() {
        // Back steps through the web view's history first and only leaves the screen when there is
        // none.
        if (payment_webview != null && payment_webview!!.canGoBack()) {
            payment_webview!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The web view is destroyed before super.onDestroy.
        payment_webview!!.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The app-wide counter goes up for each started screen; tracking is started only when not
        // already running.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }

        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        // The counter is decremented before the check, so tracking stops when this was the last
        // started screen.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }

        StatsManager.getInstance().stopTrackingExternStats(this)

        super.onStop()
    }
}
