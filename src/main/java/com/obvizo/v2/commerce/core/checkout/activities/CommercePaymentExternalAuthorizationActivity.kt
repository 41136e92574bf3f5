/*
 * Shows an external payment authorization page in a WebView and returns control to the app once
 * the page navigates to a redirection callback URL. Callers launch it through the companion
 * startActivity, and onCreate reads back the URL, section id and payment method before setting up
 * the WebView. The WebView client checks each page start and URL override; on a callback URL it
 * starts CommercePaymentLoadingCallbackActivity with that URL and the payment method, then
 * finishes this activity. While other pages load, the WebView stays hidden and a loading dialog
 * tied to isLoadingLiveData is shown. A failed host lookup posts an error banner for the checkout
 * screen and closes the page.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import bpm.sushibox.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_stripeauthorization_layout.*

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentExternalAuthorizationActivity : GBNavbarActivity() {

    lateinit var url : String
    lateinit var sectionId : String
    lateinit var paymentMethod : String

    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment
    /**
     * Shared with the loading dialog, which gets it in initUI. onPageStarted also reads it so the
     * dialog is shown only once per load.
     */
    val isLoadingLiveData = MutableLiveData<Boolean>()

    /**
     * Initialize the activity values
     */
    init {
        // Gives the flag a starting value, because onPageStarted reads it with a non-null
        // assertion. postValue applies the value later on the main thread, not at once.
        isLoadingLiveData.postValue(false)
    }

    companion object {

        val TAG = "CommercePaymentExternalAuthorizationActivity"

        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * All three extras are required, because onCreate unwraps each one with !!.
         */
        fun startActivity(context: Context, url : String, sectionId: String, paymentMethod : String) {
            val intent = Intent(context, CommercePaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            intent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each !! throws if the extra is missing. The lateinit fields must be assigned before
        // initUI runs, because initUI reads them.
        url = intent.getStringExtra(EXTRA_URL)!!
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)!!
        paymentMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD)!!
        setContentView(R.layout.commerce_stripeauthorization_layout)
        initUI()
    }

    /**
     * Initialize the activity UI elements
     */
    private fun initUI(){
        // The dialog gets the loading flag so it can react to load state changes. At this point it
        // is only created; onPageStarted shows it.
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, Languages.getCommerceCheckoutPaymentLoading(), -1, isLoadingLiveData)

        // These settings are applied before loadUrl, so scripts and storage work from the very
        // first page.
        view_webview.settings.domStorageEnabled = true
        view_webview.settings.databaseEnabled = true
        view_webview.settings.javaScriptEnabled = true
        view_webview.settings.allowContentAccess = true

        view_webview.webChromeClient = CustomWebChromeClient()

        view_webview.webViewClient = object : CustomWebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The WebView is hidden at every page start. Only onPageFinished makes it visible
                // again, and only for URLs that are not callbacks.
                view_webview.visibility = View.GONE

                // Checking here also catches navigations that never reach
                // shouldOverrideUrlLoading, such as the initial loadUrl call.
                if(url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    CommercePaymentLoadingCallbackActivity.startActivity(this@CommercePaymentExternalAuthorizationActivity.baseContext, url, paymentMethod)
                    this@CommercePaymentExternalAuthorizationActivity.finish()
                }
                else{
                    // Display loading screen
                    if(!isLoadingLiveData.value!! && !loadingFragment.isAdded) {
                        loadingFragment.show(supportFragmentManager, TAG)
                    }
                }
                isLoadingLiveData.postValue(true)
            }

            // This is the deprecated String overload, used on older API levels. Returning true
            // stops the WebView from loading the callback URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // if loading the redirection URL, cancel the request loading and redirect back
                if(Utils.isStringValid(url)) {

                    // check if the url is a redirection callback
                    if(CommerceAPIUtils.isRedirectionUrlCallback(url!!)) {
                        CommercePaymentLoadingCallbackActivity.startActivity(this@CommercePaymentExternalAuthorizationActivity.baseContext, url, paymentMethod)
                        this@CommercePaymentExternalAuthorizationActivity.finish()
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // This overload is for newer API levels and does the same callback check, using the
            // request's URI as a string.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                // if loading the redirection URL, cancel the request loading and redirect back
                if(request != null && request.url !=null) {

                    // check if the url is a redirection callback
                    if(CommerceAPIUtils.isRedirectionUrlCallback(request.url!!.toString())) {
                        CommercePaymentLoadingCallbackActivity.startActivity(this@CommercePaymentExternalAuthorizationActivity.baseContext, request.url!!.toString(), paymentMethod)
                        this@CommercePaymentExternalAuthorizationActivity.finish()
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Clearing the flag lets the next onPageStarted show the dialog again.
                isLoadingLiveData.postValue(false)
                if(loadingFragment != null) loadingFragment.dismiss()
                // For a callback URL the WebView stays hidden, because the activity is already
                // finishing.
                if(url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) view_webview.visibility = View.VISIBLE

                super.onPageFinished(view, url)
            }

            // Treat network errors (deprecated callback)
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                // -2 : ERROR_HOST_LOOKUP
                if(errorCode == -2) {

                    // Display the payment failure banner on the checkout screen
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
                        BannerMessageManager.BannerMessageData(Languages.getShopErrorPaymentFailed(),
                            BannerMessageManager.InfoBannerType.ERROR)
                    )

                    // Any error code other than a host lookup failure leaves the page open.
                    finish()
                }
            }

            // Treat network errors
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                // The newer callback also fires for subresource failures, so only a failed host
                // lookup for the main frame ends the payment.
                if(error != null && request != null && request.isForMainFrame) {

                    // -2 : ERROR_HOST_LOOKUP
                    if(error.errorCode == -2) {

                        // Display the payment failure banner on the checkout screen
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(Languages.getShopErrorPaymentFailed(),
                                BannerMessageManager.InfoBannerType.ERROR)
                        )

                        finish()
                    }
                }
            }

            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }
        }

        view_webview.loadUrl(url)
    }

    /**
     * Called when the activity is destroyed
     */
    override fun onDestroy() {
        // The WebView is destroyed before the superclass teardown runs.
        view_webview.destroy()

        super.onDestroy()
    }

    /**
     * Overrides fun onStart() to increment activity state counter
     */
    override fun onStart() {
        super.onStart()

        // This must stay paired with the decrement in onStop, because the counter tracks how many
        // activities are started. Stats tracking starts only if it is not already running.
        GBApplication.incrementCounter()

        if (!(StatsManager.getInstance().ifStatManagerIsTracking)) {
            StatsManager.getInstance().startTracking()
        }

        StatsManager.getInstance().startTrackingExternStats(this)
    }

    /**
     * Overrides onStop() to decrement activity state counter
     */
    override fun onStop() {
        GBApplication.decrementCounter()

        // A zero count means no counted activity is started. For example, with checkout and this
        // screen both started the count is 2; stopping this screen leaves 1, so tracking goes on.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }

        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Keeps the navbar expanded on this screen.
     */
    override fun isNavbarCollapsed(): Boolean {
        return false
    }
}
