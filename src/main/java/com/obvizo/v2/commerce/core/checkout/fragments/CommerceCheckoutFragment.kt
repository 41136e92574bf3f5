/*
 * Runs the checkout screen for one commerce section. It shows the order in a recycler list under
 * the host activity's navbar, and its state lives in a view model scoped to the activity and keyed
 * by the section id. onCreate reads the section id and builds the adapter. onViewCreated styles
 * the views and then calls initViewModel, which registers observers for order changes, login,
 * payment responses, Google Pay readiness and ready-to-pay state. Address, card and card-scan
 * screens return through onActivityResult, which feeds their results into the view model; Stripe
 * payment results arrive there too. Payment outcomes end in managePaymentResponse, which opens the
 * success or external authorization screen.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity.Companion.checkoutBannerId
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.PermissionsUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult

import io.card.payment.CardIOActivity
import io.card.payment.CreditCard

/**
 * Acts as the view model's CheckoutViewCallback, receiving modify-card and scan-card clicks. It is
 * open so subclasses can replace the adapter, the view model and the default shipping method
 * choice.
 */
open class CommerceCheckoutFragment : CommerceCheckoutBaseFragment(), CommerceCheckoutViewModel.CheckoutViewCallback {

    /**
     * Taken from the host activity in onViewCreated and null before that, so most uses go through
     * safe calls; the list padding step dereferences it with !!.
     */
    private var mNavbar: CommonNavbar? = null
    /**
     * Assigned by generateViewModel inside initViewModel during onViewCreated, so onResume and
     * onDestroy rely on the view having been created first.
     */
    protected lateinit var mViewModel: CommerceCheckoutViewModel
    protected lateinit var mAdapter: CommerceCheckoutOrderAdapter
    /**
     * Read from the fragment arguments in onCreate; it keys the view model, the adapter, the
     * settings lookups and every child screen started from here.
     */
    lateinit var mSectionId: String

    companion object {
        private const val TAG = "CommerceCheckoutFragment"
        private val LAYOUT_ID = R.layout.commerce_checkout_fragment_container

        /**
         * Stores the section id under EXTRA_SECTIONID; onCreate requires that argument and throws
         * without it.
         */
        fun newInstance(sectionId: String): CommerceCheckoutFragment {
            val fragment = CommerceCheckoutFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_SECTIONID, sectionId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before generateAdapter, because the adapter is built with mSectionId.
        mSectionId = arguments!!.getString(EXTRA_SECTIONID)!!
        generateAdapter()
        // Stable ids let the RecyclerView match items by id across the adapter's updates.
        mAdapter.setHasStableIds(true)
        // "Modify" clicks on an address view are routed to displayModifyAddress, with a flag for
        // whether the shipping or the billing address was clicked.
        mAdapter.onModifyClickListener = object : CommerceCheckoutUserAddressView.OnModifyClickListener {
            override fun onClickListener(isShipping: Boolean) {
               displayModifyAddress(isShipping)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent and attachToRoot false, the root view is returned unattached; the
        // fragment manager adds it to the container.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from child screens, so the checkout activity
        // closes whenever the view model reports a pending payment.
        if(mViewModel.isPaymentPending()){
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be a CommerceCheckoutActivity; any other host makes this cast throw.
        mNavbar = (requireActivity() as CommerceCheckoutActivity).getNavbar()

        with(requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container)){
            // Adds the navbar height to the top padding so the first item is not hidden under the
            // navbar. The view is freshly inflated each time, so the padding does not build up
            // across view recreations.
            this.setPadding(this.paddingLeft, this.paddingTop + mNavbar!!.navBarHeight, this.paddingRight, this.paddingBottom)
        }

        // Error banner colors come from this section's checkout settings.
        requireView().findViewById<BannerMessageView>(CommerceR.id.view_top_banner)
            .setErrorBgColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(mSectionId))
            .setTextColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(mSectionId))

        // checkoutBannerId is the same id passed to BannerMessageManager.displayMessage throughout
        // this class, which ties those messages to this banner view.
        requireView().findViewById<BannerMessageView>(CommerceR.id.view_top_banner)
            .bannerId = checkoutBannerId

        requireView().findViewById<BannerMessageView>(CommerceR.id.view_top_banner)
            .attachNavbar(mNavbar)

        // Builds the view model and its observers before initUI sets the adapter on the list.
        initViewModel()

        initUI()

        attachNavbarToScroll(requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container))

        // This runs after initUI, so it replaces the zero color set there with the design list
        // color combined with its configured opacity.
        requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container)
            .setBackgroundColor(
                UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
                )
            )
    }

    /**
     * Does nothing if either the navbar or the recycler is null.
     */
    protected fun attachNavbarToScroll(recyclerView: RecyclerView?) {
        mNavbar?.let { navbar ->
            recyclerView?.let {
                NavbarScrollHelper.Builder(navbar)
                    .setRecycler(it)
                    .setAnimThreshold(0)
                    .build()
            }
        }
    }

    private fun initUI() {
        requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container).setGBAdapter(mAdapter)
        requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container).setBackgroundColor(0)
        ((requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container)?.itemAnimator) as SimpleItemAnimator).supportsChangeAnimations =false
        // consumes clicks while the overlay is displayed
        requireView().findViewById<RelativeLayout>(CommerceR.id.view_overlay_container).setOnClickListener {  }
        // The back button closes the whole checkout activity, not just this fragment.
        mNavbar?.addLeftButton(CommonNavbarButton.createBackButton(context, mSectionId)) { activity?.finish() }
        mNavbar?.setTitle(Languages.getCommerceCheckoutCheckout(), true)
    }

    protected fun displayModifyAddress(isShipping: Boolean) {
        // Picks the order's shipping or billing address id; it is null when no order is loaded
        // yet, and that null is passed on as it is.
        val addressId = if(isShipping) mViewModel.mOrderLiveData.value?.shippingAddressId else mViewModel.mOrderLiveData.value?.billingAddressId
        CommerceCheckoutCustomerActivity.startActivityForAddress(
            this@CommerceCheckoutFragment,
            mSectionId,
            addressId,
            isShipping
        )
    }

    override fun onDisplayModifyCardClick(){
        // The current card's source id, or null when no payment method is set.
        val sourceId = mViewModel.mPaymentMethodLiveData.value?.getSourceId()
        CommerceCheckoutCustomerActivity.startActivityForCard(
            this@CommerceCheckoutFragment,
            mSectionId,
            sourceId
        )
    }

    override fun onScanCardClick(){
        startScanning()
    }

    /**
     * The order matters: generateViewModel comes first. The Google Pay readiness LiveData and the
     * order LiveData are then shared by reference with GBGooglePayManager, so both sides observe
     * the same objects.
     */
    open fun initViewModel(){
        generateViewModel()
        mViewModel.setViewListContainer(requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container))
        mViewModel.setOnCheckoutViewCallback(this)
        mViewModel.mIsGooglePayReadyToPay = GBGooglePayManager.getInstance().getIsReadyToPayLiveData()
        GBGooglePayManager.getInstance().checkoutOrderLiveData = mViewModel.mOrderLiveData
        mViewModel.mSectionId = mSectionId
        mViewModel.mOrderLiveData.observe(this@CommerceCheckoutFragment, Observer { order ->
            order?.let {
                // Orders flagged toUpdateOnServer are skipped until a later emission clears the
                // flag.
                if(
                    !it.toUpdateOnServer //do not update UI when CartOrder object is waiting API call response
                ){
                    mViewModel.setBillingUserForm(it.billingAddress)
                    mViewModel.setShippingUserForm(it.shippingAddress)

                    updateCheckoutView()
                    // Payment runs only when the order is ready to pay and a payment was already
                    // requested; mIsPendingPayment must hold a non-null Boolean, or the cast
                    // throws.
                    if(mViewModel.isReadyToPay()){
                        if(mViewModel.mIsPendingPayment?.value as Boolean){
                            mViewModel.executePayment()
                        }
                    }

                    updateOneClickPayButtonState()

                    // Example: the order has no shipping method id, and the earlier selection is
                    // "A". If the order accepts "A", "A" is reselected. Otherwise the first
                    // available method is chosen, and if there is none, the initial load is marked
                    // finished.
                    if (!Utils.isStringNonNull(it.getShippingMethodId()) && (Utils.isStringValid(mViewModel.mShippingMethodSelected.value) || it.hasShippingMethods())) {
                        if (it.isShippingMethodValid(mViewModel.mShippingMethodSelected.value)) {
                            mViewModel.changeShippingMethodSelection(mViewModel.mShippingMethodSelected.value!!)
                        } else if (hasShippingMethodsAvailable(it)) {
                            mViewModel.changeShippingMethodSelection(getDefaultShippingMethodFromOrder(it)) //automatically select first shipping method in list
                        } else {
                            mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized()) //No shipping method available
                        }
                    } else if (!it.hasShippingMethodSelected() && hasShippingMethodsAvailable(it)) {
                        mViewModel.changeShippingMethodSelection(getDefaultShippingMethodFromOrder(it)) //automatically select first shipping method in list if none is selected
                    } else {
                        // In every other case, the initial-load flag is updated with whether
                        // checkout has initialized.
                        mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized())
                    }
                }
            } ?: run {
                // A null order closes the checkout activity.
                if(activity != null){
                    activity?.finish()
                }
            }
        })
        mViewModel.mIsLoading.observe(this@CommerceCheckoutFragment, Observer {
            // While a payment is running, the loading dialog is shown instead, so mIsLoading does
            // not toggle the overlay.
            if(!mViewModel.isPayingLoading()){
                requireView().findViewById<RelativeLayout>(CommerceR.id.view_overlay_container).visibility = if(it) View.VISIBLE else View.GONE
            }
        })

        // Show loading dialog while paying
        mViewModel.mIsPayingLoadingLiveData.observe(this@CommerceCheckoutFragment, Observer { displayDialog ->
            if(displayDialog){
                val loadingDialogMessage = Languages.getCommerceCheckoutPaymentLoading()
                // A new dialog is shown each time true is emitted, and it is given the
                // paying-loading LiveData itself.
                CommerceCheckoutLoadingDialogFragment.newInstance(mSectionId, loadingDialogMessage, -1, mViewModel.mIsPayingLoadingLiveData).show(childFragmentManager.beginTransaction(), "CommerceCheckoutLoadingDialogFragment")
            }
        })

        // Captured before observing because LiveData redelivers the current state on registration,
        // and that first callback must not count as a login. Only a change into LOGGEDIN while no
        // registration is running resets the indicators, refreshes the user and reloads the cards;
        // mIsUserRegistering must be non-null.
        var lastUserState = GBApiUserManager.instance().getUserStateLiveData().value
        GBApiUserManager.instance().getUserStateLiveData().observe(this@CommerceCheckoutFragment, Observer { newState ->
            if(lastUserState != newState && newState == GBApiUserManager.UserState.LOGGEDIN && !mViewModel.mIsUserRegistering.value!!) { //check if logged in state
                mAdapter.isIndicatorsInitialized = false
                mViewModel.updateUserLoggedin()
                mViewModel.loadPaymentCards()
            }
            lastUserState = newState
        })

        // Each non-null generic payment response goes through managePaymentResponse.
        mViewModel.mPaymentResponseLiveData.observe(this@CommerceCheckoutFragment, Observer { newPaymentResponse ->
            newPaymentResponse?.let {
                managePaymentResponse(it)
            }
        })

        /**
         * Report a failed payment when no valid GBStripePaymentIntent is received.
         */
        mViewModel.mStripeConfirmPaymentIntentResponseLiveData?.observe(this@CommerceCheckoutFragment, Observer { stripePaymentIntent ->
            stripePaymentIntent?.let { paymentIntent ->
                if (!Utils.isStringValid(paymentIntent.getClientSecret())) {
                    // A confirmed intent with a blank client secret is reported as a null payment
                    // response.
                    mViewModel.onPaymentResponse(null)
                }
            } ?: run {
                // A null intent is also reported as a null payment response.
                mViewModel.onPaymentResponse(null)
            }
        })

        /**
         * Manage Stripe payment intent result
         */
        mViewModel.mStripePaymentResponseLiveData?.observe(this@CommerceCheckoutFragment, Observer { pi ->
            pi?.let { paymentIntent ->
                when(pi.outcome){
                    // Success asks the Stripe module for the payment status of the current order,
                    // which must be non-null here.
                    StripeIntentResult.Outcome.SUCCEEDED -> {
                        GBLog.d(TAG, "Stripe.outcome.SUCCEEDED")
                        val paymentModuleManager = GBPaymentStripeModuleManager.getInstance().getBridgeImplementation() as IPaymentStripeModuleInterface
                        paymentModuleManager.getPaymentStatus(requireActivity(), mViewModel, mSectionId, mViewModel.mOrderLiveData.value!!.id, true)
                    }
                    // UNKNOWN stops the paying state and shows the module's failure message only
                    // if the module is active and the message is non-empty.
                    StripeIntentResult.Outcome.UNKNOWN -> {
                        mViewModel.setIsPayingLoading(false)
                        val error = when {
                            GBPaymentStripeModuleManager.getInstance().isModuleActivated() -> {
                                (GBPaymentStripeModuleManager.getInstance().getBridgeImplementation() as IPaymentStripeModuleInterface).getPaymentPaymentIntentResultFailureMessage(paymentIntent)
                            }
                            else -> null
                        }
                        if (Utils.isStringValid(error)) {
                            BannerMessageManager.getInstance().displayMessage(checkoutBannerId, BannerMessageManager.BannerMessageData(error, BannerMessageManager.InfoBannerType.ERROR))
                        }
                    }
                    else -> {
                        // Every other outcome is handled exactly like UNKNOWN.
                        mViewModel.setIsPayingLoading(false)
                        val error = when {
                            GBPaymentStripeModuleManager.getInstance().isModuleActivated() -> {
                                (GBPaymentStripeModuleManager.getInstance().getBridgeImplementation() as IPaymentStripeModuleInterface).getPaymentPaymentIntentResultFailureMessage(paymentIntent)
                            }
                            else -> null
                        }
                        if (Utils.isStringValid(error)) {
                            BannerMessageManager.getInstance().displayMessage(checkoutBannerId, BannerMessageManager.BannerMessageData(error, BannerMessageManager.InfoBannerType.ERROR))
                        }
                    }
                }
            } ?: run {
                // A null result, which onActivityResult sets when Stripe reports an error, always
                // shows the generic authorization-failed banner.
                mViewModel.setIsPayingLoading(false)
                BannerMessageManager.getInstance().displayMessage(
                    checkoutBannerId,
                    BannerMessageManager.BannerMessageData(
                        Languages.getShopErrorPaymentAuthFailed(),
                        BannerMessageManager.InfoBannerType.ERROR
                    )
                )
            }
        })

        // The MercadoPago observer is registered only when that module is active at the time of
        // this call.
        if(GBPaymentMercadoPagoModuleManager.isModuleActivated()){
            mViewModel.mMercadoPagoPaymentResponseLiveData?.observe(this, Observer { paymentResponse ->
                paymentResponse?.let {
                    // An error message stops the paying state and shows it in the banner.
                    if(it.errorMessage != null){
                        mViewModel.setIsPayingLoading(false)
                        BannerMessageManager.getInstance().displayMessage(checkoutBannerId, BannerMessageManager.BannerMessageData(it.errorMessage, BannerMessageManager.InfoBannerType.ERROR))
                    }else{
                        // A non-PENDING data response goes to managePaymentResponse; a PENDING one
                        // changes nothing, so the paying state stays on. paymentResponse must be
                        // non-null when there is no error message.
                        val responseDataResponse = it.paymentResponse!!.getDataResponse()
                        responseDataResponse?.let { dataResponse ->
                            if(it.paymentResponse!!.getDataResponse().status != GBPaymentResponse.PaymentStatus.PENDING){
                                managePaymentResponse(it.paymentResponse!!.getDataResponse() as GBPaymentResponse)
                            }
                        }
                    }
                }
            })
        }

        // The view is refreshed only when readiness differs from this value taken at registration,
        // not from the previous emission, so every later emission that differs from the initial
        // value triggers a refresh.
        val initialIsReadyToPay = mViewModel.mIsGooglePayReadyToPay.value

        mViewModel.mIsGooglePayReadyToPay.observe(this, Observer { isReadyToPay ->
            updateOneClickPayButtonState()
            if(initialIsReadyToPay != isReadyToPay) updateCheckoutView()
            // The current activity is handed to the Google Pay manager on every readiness
            // emission.
            GBGooglePayManager.getInstance().setActivity(activity)
        })

        // A payment method change refreshes both the one-click button and the list.
        mViewModel.mPaymentMethodLiveData.observe(this@CommerceCheckoutFragment, Observer {
            updateOneClickPayButtonState()
            updateCheckoutView()
        })

        mViewModel.mStripeData.observe(this@CommerceCheckoutFragment, Observer {
            it?.let {
                // Any non-null Stripe data triggers a full adapter refresh.
                mAdapter.notifyDataSetChanged()
            }
        })

        // Cards load only when the activity-scoped view model has none yet, so recreating the
        // fragment does not reload them.
        if(mViewModel.mStripeData.value == null){
            mViewModel.loadPaymentCards()
        }

        mViewModel.mShippingFormDiffersFromBilling.observe(this@CommerceCheckoutFragment, Observer {
            // The first emission only sets the flag. Later changes push the current shipping and
            // billing forms to the API, and because the flag lives in the view model it persists
            // across fragment recreation.
            if(mViewModel.mShippingFormDiffersFromBillingInitialized)
            {
                mViewModel.updateCustomerAddressAPI(
                    mViewModel.mShippingUserForm.value,
                    mViewModel.mBillingUserForm.value
                )
            }
            mViewModel.mShippingFormDiffersFromBillingInitialized = true
        })

        mViewModel.mIsInitialOrderLoadFinished.observe(this@CommerceCheckoutFragment, Observer {
            // After the initial load, one-click pay is hidden if the order is not ready to pay;
            // mIsOneClickAbleToDisplay must hold a non-null Boolean.
            if(it && !mViewModel.isReadyToPay() && mViewModel.mIsOneClickAbleToDisplay?.value as Boolean){ // OneClick pay is hidden if user is not ready to pay
                mViewModel.mIsOneClickAbleToDisplay.postValue(false)
            }
        })

        mViewModel.mReadyToPayStateLive.observe(this@CommerceCheckoutFragment, Observer {
            GBLog.e(TAG, "ReadyToPayState: ${it?.name}")
            // Only TOS_NOT_ACCEPTED produces a banner; every other state is only logged.
            when(it){
                ReadyToPayState.TOS_NOT_ACCEPTED -> {
                    BannerMessageManager.getInstance().displayMessage(
                        checkoutBannerId,
                        BannerMessageManager.BannerMessageData(
                            Languages.getShopErrorTosRequired(),
                            BannerMessageManager.InfoBannerType.ERROR
                        )
                    )
                }else -> {}
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs whenever the fragment is destroyed and deletes the current order held by the
        // activity-scoped view model.
        mViewModel.deleteCurrentOrder()
    }

    private fun updateCheckoutView(){
        // When an order exists, the adapter receives the order LiveData itself rather than a copy
        // of its value; a null order hides the list.
        if(mViewModel.mOrderLiveData.value != null){
            requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container).visibility = View.VISIBLE
            mAdapter.updateOrder(mViewModel.mOrderLiveData)
        }else{
            requireView().findViewById<GBRecyclerView>(CommerceR.id.view_container).visibility = View.GONE
        }
    }

    private fun updateOneClickPayButtonState(){
        // The enabled state is computed now but posted, so observers see it on a later main-thread
        // pass.
        mViewModel.mIsOneClickEnabledLiveData.postValue(mViewModel.isOneClickPayEnabled())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GBLog.d(TAG, "[STRIPE] onActivityResult - $requestCode resultCode: $resultCode data: ${if(data != null && data.extras != null) data.toString() else "no data received"}")

        when(requestCode){
            // Request 4001 carries IS_SHIPPING, which defaults to true, and ADDRESS_ID; a missing
            // address id throws.
            4001 -> {
                if(resultCode == Activity.RESULT_OK && data != null){
                    val isShipping = data.getBooleanExtra("IS_SHIPPING", true)
                    val addressId = data.getStringExtra("ADDRESS_ID")!!
                    mViewModel.changeOrderAddress(isShipping, addressId)
                }

            }
            // Request 4002 carries SOURCE_ID, which becomes the order's payment card; a missing id
            // throws.
            4002 -> {
                if(resultCode == Activity.RESULT_OK && data != null){
                    val sourceId = data.getStringExtra("SOURCE_ID")!!
                    mViewModel.changePaymentCard(sourceId)
                }
            }
            // Request 4003 is the card scanner started by startScanning. The result code is not
            // checked, and the posted card can be null.
            4003 -> {
                data?.let {
                    if(data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                        val scanResult: CreditCard? = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT)
                        mViewModel.mScannedCreditCard.postValue(scanResult)
                    }
                }
            }
        }


        // Every result, including those handled above, is also offered to Stripe, which calls back
        // only for its own payment requests. This needs the payment services value to be loaded
        // and the public key to be non-empty.
        if (Utils.isStringValid(CommerceRepository.getInstance().getPaymentServices().value!!.getStripePublicKey())) {
            Stripe(
                GBApplication.getAppContext(),
                CommerceRepository.getInstance().getPaymentServices().value!!.getStripePublicKey()!!
            ).onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    // The success outcome is routed by the observer in initViewModel.
                    mViewModel.mStripePaymentResponseLiveData?.value = result
                }

                override fun onError(e: Exception) {
                    // Null makes that observer show the authorization-failed banner.
                    mViewModel.mStripePaymentResponseLiveData?.value = null
                    GBLog.e(TAG, e.message)
                }
            })
        }
    }

    private fun startScanning() {
        // Without camera permission, a request is made; onRequestPermissionsResult retries this
        // method once the permission is granted.
        if(PermissionsUtils.isCameraPermissionGranted()){
            if (activity != null) {
                UiUtils.hideSoftKeyboard(requireActivity())
                val scanIntent = Intent(activity, CardIOActivity::class.java)

                // The scan requires no expiry, CVV or cardholder name, and its result returns with
                // code 4003.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false)
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)

                startActivityForResult(scanIntent, 4003)
            }
        }else{
            PermissionsUtils.requestCameraPermissionFromFragment(this)
        }
    }

    open fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        // Returns the id of the first available method; callers check hasShippingMethodsAvailable
        // first, because an empty list makes this throw.
        return (order.availableShippingMethods.get(0) as AbsCommerceBaseModel).id
    }

    /**
     * Overridable together with getDefaultShippingMethodFromOrder.
     */
    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    /**
     * Success and offline payment both open the success screen and close checkout. PENDING only
     * moves forward when a redirect URL exists and stops the paying state, so the checkout is usable
     * again when the external authorization fails. Any other status just stops the paying state. A selected payment method with
     * a service name is required.
     */
    fun managePaymentResponse(paymentResponse: GBPaymentResponse){
        when(paymentResponse.status){
            GBPaymentResponse.PaymentStatus.SUCCESS, GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT -> {
                mViewModel.setIsPayingLoading(false)
                // Finishing the activity after opening the success screen also destroys this
                // fragment, and onDestroy then deletes the order.
                CommercePaymentSuccessActivity.startActivity(requireContext(), mSectionId, paymentResponse, mViewModel.mPaymentMethodLiveData.value!!.selectedPaymentMethod.serviceName!!)
                activity?.finish()
            }
            GBPaymentResponse.PaymentStatus.PENDING -> if (Utils.isStringValid(paymentResponse.getFinalRedirectUrl())) {
                mViewModel.setIsPayingLoading(false)
                // Checkout stays open behind the authorization screen. When the fragment resumes,
                // onResume closes checkout if the view model still reports a pending payment.
                CommercePaymentExternalAuthorizationActivity.startActivity(requireContext(), paymentResponse.getFinalRedirectUrl()!!, mSectionId, mViewModel.mPaymentMethodLiveData.value!!.selectedPaymentMethod.serviceName!!)
            } else {
                mViewModel.setIsPayingLoading(false)
            }
            else -> { // PAYMENT ERROR
                mViewModel.setIsPayingLoading(false)
            }
        }
    }



    open fun generateAdapter() {
        // Called from onCreate after mSectionId is set; the adapter uses the child fragment
        // manager.
        mAdapter = CommerceCheckoutOrderAdapter(requireContext(), mSectionId, childFragmentManager)
    }


    open fun generateViewModel() {
        // Scoped to the activity and keyed by section id, so every fragment of the same activity
        // and section shares one view model, which survives fragment recreation.
        mViewModel =
            ViewModelProviders.of(requireActivity())[mSectionId, CommerceCheckoutViewModel::class.java]
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            // camera permission request
            0 -> {
                // On request code 0, the scan restarts if the permission is now granted; otherwise
                // a toast explains why it is needed.
                if(PermissionsUtils.isCameraPermissionGranted()){
                    startScanning()
                }else{
                    PermissionsUtils.showToastForCameraPermission()
                }
            }
            else -> {
                // All other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onDestroyView() {
        // Observers were registered with the fragment, not the view lifecycle, as owner, so they
        // stay active until onDestroy rather than stopping here.
        super.onDestroyView()
    }
}
