/*
 * Drives a checkout screen. It keeps the server-side order, the guest address and signup forms,
 * the chosen payment method and many UI flags in LiveData. User changes become CheckoutAPIManager
 * requests whose answer either replaces mOrderLiveData or shows a banner. Construction creates the
 * order from the bag and preselects Stripe with any default card; property initialisers and init
 * blocks run in declaration order, so their sequence matters. getReadyToPayState derives readiness
 * from the order and forms, and startPaymentFlow then pays through the active payment module,
 * going through registerUser and updateUserRegisteredToPay first when an account is needed, and
 * ending in onPaymentResponse.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState as CheckoutReadyToPayState
import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomer
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.stripe.android.PaymentIntentResult
import com.stripe.android.model.Card

import io.card.payment.CreditCard

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Several members are open hooks. getReadyToPayState is already called by the mReadyToPayStateLive
 * initializer, so an override runs before the subclass's own properties are initialised.
 */
open class CommerceCheckoutViewModel(application: Application) : AndroidViewModel(application) {
    internal val TAG = "CommerceCheckoutViewModel"

    /**
     * Section id passed to the Stripe, MercadoPago and PayPal payment calls. It is lateinit, so it
     * must be assigned before any of those payments runs or the read throws.
     */
    lateinit var mSectionId: String

    /**
     * Only a weak reference is kept, so the ViewModel does not keep the view alive. It is set
     * through setViewListContainer.
     */
    private lateinit var mListContainer: WeakReference<GBRecyclerView>

    /**
     * While this is true, getReadyToPayState reports NOT_READY_PROCESSING_PENDING.
     */
    val mIsFormEditing = MutableLiveData<Boolean>().apply {
        value = false
    }

    /**
     * This is computed while the object is still being built. mIsLoading is declared further down
     * and has no value yet, so the safe call in getReadyToPayState yields null and this starts as
     * NOT_READY_PROCESSING_PENDING. In this class it is later updated by
     * displayPaymentFailingReason.
     */
    val mReadyToPayStateLive = MutableLiveData<CheckoutReadyToPayState>().apply {
        value = getReadyToPayState()
    }

    /**
     * The value is set synchronously to false here, so the !! in isPayingLoading has a value from
     * the start. Later changes go through setIsPayingLoading.
     */
    val mIsPayingLoadingLiveData = MutableLiveData<Boolean>().apply {
        value = false
    }

    /**
     * Cleared at the start of each executePayment and on payment failures that carry error data.
     * isPaymentPending treats true as pending.
     */
    val mIsPendingPayment = MutableLiveData<Boolean>().apply {
        value = false
    }

    /**
     * Bag held by the shared repository; loadCheckoutOrder sends its current value to create the
     * order.
     */
    private val mBagLiveData = CommerceRepository.getInstance().bagRepository.gbBagLive

    /**
     * The order being checked out. The new LiveData is handed to the bag repository's
     * setPendingOrder as soon as it exists, and deleteCurrentOrder passes null there again. Most
     * API callbacks here post the returned order into it.
     */
    val mOrderLiveData = MutableLiveData<GBOrder>().apply {
        CommerceRepository.getInstance().bagRepository.setPendingOrder(this)
    }
    /**
     * lateinit: updateUserLoggedin sets its value, so a LiveData must be assigned here before that
     * call.
     */
    lateinit var mOrderFieldsState: MutableLiveData<OrderFieldsState>

    /**
     * Starts true for logged-in users and is updated through changeIsAcceptedToSLiveData.
     * isAcceptedTermsOfService reads it with !!.
     */
    val mIsAcceptedToS = MutableLiveData<Boolean>().apply {
        value = GBApiUserManager.instance().isLoggedIn()
    }
    /**
     * Carries the invalid promo code message from applyCoupon; null means no message.
     */
    val mErrorMessageLiveData = MutableLiveData<String?>().apply {
        postValue(null)
    }

    /**
     * changeIsLoadingState is called while this property is still being initialised. It only posts
     * to the main looper, and by the time the runnable runs the field holds this LiveData. Until
     * then the value is null: getReadyToPayState treats that as still loading, and
     * startPaymentFlow reads it with !!, so it expects the posted false to have arrived.
     */
    val mIsLoading = MutableLiveData<Boolean>().apply {
        changeIsLoadingState(false)
    }

    /**
     * Guest address forms. updateCustomerAddressAPI posts the addresses it sends into them, and
     * getNotLoggedUserFormPayState validates both.
     */
    val mShippingUserForm = MutableLiveData<GBCustomerAddress>()
    val mBillingUserForm = MutableLiveData<GBCustomerAddress>()

    /**
     * Whether a separate shipping address is used. Its initial false is posted, so the methods
     * that read it with !! need the main looper to have applied that value first.
     */
    val mShippingFormDiffersFromBilling = MutableLiveData<Boolean>().apply {
        postValue(false)
    }
    var mShippingFormDiffersFromBillingInitialized = false

    /**
     * Shop-wide settings from the repository. Its guest_order_enabled and delivery_slots_enabled
     * fields steer the signup and delivery slot checks.
     */
    val mCommerceBaseInfosLiveData = CommerceRepository.getInstance().commerceInfos

    val mDisplayFormErrors = MutableLiveData<Boolean>().apply {
        postValue(false)
    }

    /**
     * Stripe data of the current customer, or null when there is none. loadPaymentCards and
     * changePaymentCard refresh it.
     */
    val mStripeData = MutableLiveData<GBCustomerStripeData>().apply {
        value = GBAppUser.instance().customer?.stripeData
    }
    /**
     * Holds one CommerceCheckoutPaymentMethod. The change methods below mutate that object in
     * place and then repost it.
     */
    val mPaymentMethodLiveData = MutableLiveData<CommerceCheckoutPaymentMethod?>().apply {
        value = CommerceCheckoutPaymentMethod()
    }

    /**
     * Runs right after mPaymentMethodLiveData has its value. It preselects Stripe and puts the
     * customer's default card, if any, into the payment method; both calls post the same mutated
     * object.
     */
    init {
        changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
        initDefaultPaymentMethod()
    }

    /**
     * Id of the shipping method last confirmed by the server in changeShippingMethodSelection.
     * While it is null, no loading spinner is shown for a selection.
     */
    val mShippingMethodSelected = MutableLiveData<String?>()

    val mIsOneClickEnabledLiveData = MutableLiveData<Boolean>().apply {
        postValue(false)
    }

    val mIsOneClickAbleToDisplay = MutableLiveData<Boolean>().apply {
        value = true
    }

    /**
     * Set to false when the order load starts, and recomputed through hasCheckoutInitialized after
     * a shipping method change.
     */
    val mIsInitialOrderLoadFinished = MutableLiveData<Boolean>().apply {
        value = false
    }

    /**
     * This needs mBagLiveData and mIsInitialOrderLoadFinished, both declared above, to be
     * initialised before it runs.
     */
    init {
        loadCheckoutOrder()
    }

    /**
     * This is the repository's LiveData, shared beyond this ViewModel. Clearing it here stops a
     * response from an earlier checkout from counting in isPaymentSuccessful or isPaymentPending.
     */
    val mPaymentResponseLiveData = CommerceRepository.getInstance().paymentResponse.apply {
        value = null
    }

    /**
     * Both exist only when the Stripe module is active, and are null otherwise; payWithCreditCard
     * checks activation before touching them. The confirm-intent value is reused by the next card
     * payment when it has a valid client secret.
     */
    val mStripeConfirmPaymentIntentResponseLiveData: MutableLiveData<GBStripePaymentIntent?>?
    val mStripePaymentResponseLiveData: MutableLiveData<PaymentIntentResult?>?

    init {
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
            mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
            mStripePaymentResponseLiveData = MutableLiveData()
        } else {
            mStripeConfirmPaymentIntentResponseLiveData = null
            mStripePaymentResponseLiveData = null
        }
    }

    /**
     * The module's own response LiveData, read by isPaymentPending. It is null when MercadoPago is
     * inactive.
     */
    val mMercadoPagoPaymentResponseLiveData: LiveData<MercadoPagoPaymentResponse>?

    init {
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated) {
            // The module is initialised before its response LiveData is taken.
            GBPaymentMercadoPagoModuleManager.getBridgeImplementation().initModule()
            mMercadoPagoPaymentResponseLiveData =
                (GBPaymentMercadoPagoModuleManager.getBridgeImplementation() as IPaymentMercadoPagoModuleInterface).getLiveMercadoPagoResponse
        } else {
            mMercadoPagoPaymentResponseLiveData = null
        }
        // setValue runs now and leaves the value null. However, the postValue calls queued by the
        // first init block are applied later on the main looper, and under LiveData's rules the
        // last posted object then replaces this null.
        mPaymentMethodLiveData.value = null
    }

    init {
        CommerceRepository.getInstance().loadPaymentServices()
    }

    /**
     * The value is posted, so it stays null until the main looper runs. registerUser and
     * isSignupFormValid read it after that.
     */
    private val mSignupDataLiveData = MutableLiveData<CommerceCheckoutSignupData>().apply {
        postValue(CommerceCheckoutSignupData())
    }

    fun getSignupLiveData() = mSignupDataLiveData

    /**
     * When true, a guest must create an account before paying; see shouldCreateAccountFirst and
     * isSignupFormValid.
     */
    val mIsCreateAccountActive = MutableLiveData<Boolean>().apply {
        postValue(false)
    }

    fun getIsCreateAccountActive(): LiveData<Boolean> {
        return mIsCreateAccountActive
    }

    fun setIsCreateAccountActive(isCreateAccountActive: Boolean) {
        mIsCreateAccountActive.value = isCreateAccountActive
    }

    /**
     * A card from mStripeData wins. The user's customer data is consulted only when mStripeData
     * has no default source, and nothing changes when neither has one.
     */
    fun initDefaultPaymentMethod() {
        val defaultSource = mStripeData.value?.defaultCustomerSource
            ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
        if (defaultSource != null) {
            updatePaymentCard(defaultSource)
        }
    }

    /**
     * LiveData notifies observers on every set, even of an equal value, so the compare avoids
     * redundant updates.
     */
    fun changeEditingFormState(isFormEditing: Boolean) {
        if (mIsFormEditing.value != isFormEditing) {
            mIsFormEditing.value = isFormEditing
        }
    }

    fun setViewListContainer(listContainer: GBRecyclerView) {
        mListContainer = WeakReference(listContainer)
    }

    /**
     * setViewListContainer must have run before this is read, since mListContainer is lateinit.
     * After that, it returns null once the view has been collected.
     */
    val viewListContainer: GBRecyclerView?
        get() = if (mListContainer != null && mListContainer.get() != null) {
            mListContainer.get() as GBRecyclerView
        } else {
            null
        }

    /**
     * Posting to the main looper lets API callbacks on any thread call this. Values are applied in
     * the order they were posted.
     */
    fun changeIsLoadingState(isLoading: Boolean) {
        Handler(Looper.getMainLooper()).post {
            mIsLoading.value = isLoading
        }
    }

    /**
     * Uses the same main-looper posting as changeIsLoadingState, for the ToS flag.
     */
    private fun changeIsAcceptedToSLiveData(isAcceptedToS: Boolean) {
        Handler(Looper.getMainLooper()).post {
            mIsAcceptedToS.value = isAcceptedToS
        }
    }

    val mScannedCreditCard = MutableLiveData<CreditCard?>()

    /**
     * Only tells whether the phone field is shown. updateUserLoggedin fills it from
     * CommerceFormValidator.shouldDisplayPhoneNumberField.
     */
    data class OrderFieldsState(
        val isPhoneNumberVisible: Boolean
    )

    /**
     * The LiveData is set to false at creation and setIsPayingLoading only stores booleans, so the
     * !! has a value.
     */
    fun isPayingLoading() = mIsPayingLoadingLiveData.value!!

    /**
     * Turns loading on and resets mIsInitialOrderLoadFinished before posting the bag.
     * LoadCheckoutOrderListener receives the result together with a reference to this ViewModel.
     */
    fun loadCheckoutOrder() {
        changeIsLoadingState(true)
        val bag = mBagLiveData.value
        mIsInitialOrderLoadFinished.postValue(false)
        CheckoutAPIManager.postOrder(bag, LoadCheckoutOrderListener<GBOrder>(this))
    }

    /**
     * The delete and the bag reload are skipped once the payment has succeeded, so a paid order
     * stays on the server. The repository's pending order is cleared in every case, before any
     * delete has answered.
     */
    fun deleteCurrentOrder() {
        if (!isPaymentSuccessful()) {
            if (mOrderLiveData.value != null) {
                CheckoutAPIManager.deleteOrder(
                    mOrderLiveData.value?.id,
                    object : CommerceAPIManagerListener<GBOrder?> {
                        // The response is not inspected: success and failure both clear the order
                        // and reload the bag.
                        override fun onRequestResponse(response: CommerceAPIResponse<GBOrder?>) {
                            mOrderLiveData.postValue(null)
                            CommerceRepository.getInstance().loadCommerceBag()
                        }
                    })
            } else {
                CommerceRepository.getInstance().loadCommerceBag()
            }
        }
        CommerceRepository.getInstance().bagRepository.setPendingOrder(null)
    }

    /**
     * Runs only for a valid user. On success the freshly loaded stripe data replaces mStripeData;
     * a failure is only logged, and the old cards stay in place.
     */
    fun loadPaymentCards() {
        val user = GBAppUser.instance()
        if (user.isValid) {
            GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), object :
                GBApiUserManager.GBApiUserListener {
                override fun onRequestSuccess() {
                    mStripeData.value = GBAppUser.instance().customer?.stripeData
                }

                override fun onRequestFailed(error: String) {
                    GBLog.e(TAG, "Loading cards - Failed on getting user cards: $error")
                }
            }, false)
        }
    }

    /**
     * A request is made only when the id differs from the order's current method; with method "A"
     * on the order, selecting "A" again does nothing. The delivery slot is cleared first, so the
     * patch always sends a null slot and a slot must be picked again for the new method. The
     * spinner is shown only when a method was already selected.
     */
    fun changeShippingMethodSelection(shippingMethodId: String) {
        val orderShippingMethodId = mOrderLiveData.value?.shippingMethod?.getId()

        if (orderShippingMethodId != shippingMethodId) {
            if (mShippingMethodSelected.value != null) {
                changeIsLoadingState(true)
            }

            mSelectedDeliverySlot.value = null

            CheckoutAPIManager.patchOrderShippingMethod(
                mOrderLiveData.value?.id,
                shippingMethodId,
                mSelectedDeliverySlot.value,
                object : CommerceAPIManagerListener<GBOrder?> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {
                        if (responseAPI.isSuccess) {
                            // When the new method has delivery slots, the loading flag is not
                            // cleared here. It is switched off only when the returned order is
                            // null or has no slots for this method.
                            if (responseAPI.getDataResponse() == null || responseAPI.getDataResponse()!!.getDeliverySlotsForShippingMethod(
                                    shippingMethodId
                                ).isEmpty()
                            ) {
                                changeIsLoadingState(false)
                            }
                            mShippingMethodSelected.postValue(shippingMethodId)
                            mOrderLiveData.postValue(responseAPI.getDataResponse())
                        } else {
                            // On failure, the selection and the order stay as they were, and the
                            // API error is shown in the checkout banner.
                            changeIsLoadingState(false)
                            BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
                        }

                        // This is computed on the main looper after the order posted above has
                        // been applied, so the result reflects the new order.
                        Handler(Looper.getMainLooper()).post {
                            mIsInitialOrderLoadFinished.value = hasCheckoutInitialized()
                        }
                    }
                })
        }
    }

    /**
     * Slot chosen for the current shipping method; it is reset to null whenever the method
     * changes.
     */
    val mSelectedDeliverySlot = MutableLiveData<GBDeliverySlots?>()

    /**
     * Sends the order's current shipping method together with the chosen slot. The spinner appears
     * only when an earlier slot is being replaced, and any response clears it. The slot is stored
     * only after the server accepts it, so a rejected slot leaves the previous choice.
     */
    fun updateDeliverySlotSelection(deliverySlot: GBDeliverySlots) {
        if (mSelectedDeliverySlot.value != null) {
            changeIsLoadingState(true)
        }


        CheckoutAPIManager.patchOrderShippingMethod(
            mOrderLiveData.value?.id,
            orderShippingMethodId,
            deliverySlot,
            object : CommerceAPIManagerListener<GBOrder?> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {
                    changeIsLoadingState(false)
                    if (responseAPI.isSuccess) {
                        mSelectedDeliverySlot.postValue(deliverySlot)
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                    } else {
                        BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
                    }
                }
            })
    }

    /**
     * Converts the service name with getTypeByName and compares types, so selecting the current
     * method again posts nothing. The existing object is mutated and reposted. When the LiveData
     * holds null, nothing is mutated and at most null is posted again.
     */
    fun changePaymentMethodSelection(paymentMethod: String) {
        val checkoutPaymentMethod = mPaymentMethodLiveData.value

        if (GBPaymentServicesInfo.PaymentType.getTypeByName(paymentMethod) != checkoutPaymentMethod?.selectedPaymentMethod) {
            checkoutPaymentMethod?.selectedPaymentMethod = GBPaymentServicesInfo.PaymentType.getTypeByName(paymentMethod)
            setCommerceCheckoutPaymentMethod(checkoutPaymentMethod)
        }
    }

    /**
     * Reads customer.stripeData.sources without null checks, so a customer with stripe data is
     * required. sourceId is then marked as the default source, and the updated stripe data is
     * posted.
     */
    fun changePaymentCard(sourceId: String) {
        val stripeData = mStripeData.value
        stripeData?.sources = GBAppUser.instance().customer.stripeData.sources
        if (stripeData != null) {
            stripeData.defaultSource = sourceId
        }
        mStripeData.postValue(stripeData)

        val checkoutPaymentMethod = mPaymentMethodLiveData.value
        // The method is switched to STRIPE when it was not already, and the new default source
        // always reaches customerSource.
        if (GBPaymentServicesInfo.PaymentType.getTypeByName(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName) != checkoutPaymentMethod?.selectedPaymentMethod) {
            checkoutPaymentMethod?.selectedPaymentMethod = GBPaymentServicesInfo.PaymentType.getTypeByName(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
        }
        checkoutPaymentMethod?.customerSource = stripeData?.defaultCustomerSource
        setCommerceCheckoutPaymentMethod(checkoutPaymentMethod)
    }

    /**
     * Points the shipping or billing side of the order to a saved address id. The current
     * different-billing toggle is sent with it, and any response clears loading.
     */
    fun changeOrderAddress(isShippingAddress: Boolean, addressId: String) {
        changeIsLoadingState(true)

        CheckoutAPIManager.patchOrderAddressIdChanged(
            mOrderLiveData.value?.id,
            isShippingAddress,
            addressId,
            object : CommerceAPIManagerListener<GBOrder?> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {
                    changeIsLoadingState(false)

                    if (responseAPI.isSuccess) {
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                    } else {
                        BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
                    }
                }
            },
            mUserBillingDiffersFromShipping
        )
    }

    /**
     * Attaches the logged-in user to the order, using the customer's default address for both
     * shipping and billing, and updates whether the phone field is shown. A success also marks the
     * terms as accepted locally. Loading is cleared on every path, including when there is no
     * customer.
     */
    fun updateUserLoggedin() {
        changeIsLoadingState(true)

        val customer = GBAppUser.instance().customer

        if (customer != null) {
            mOrderFieldsState.value = OrderFieldsState(CommerceFormValidator.shouldDisplayPhoneNumberField(customer.phone))

            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id,
                GBAppUser.instance().userId,
                customer.getDefaultAddress(),
                customer.getDefaultAddress(),
                object : CommerceAPIManagerListener<GBOrder?> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {
                        if (responseAPI.isSuccess) {
                            changeIsAcceptedToSLiveData(true)
                            mOrderLiveData.postValue(responseAPI.getDataResponse())
                        } else {
                            BannerMessageManager.getInstance()
                                .onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
                        }

                        changeIsLoadingState(false)
                    }
                })
        } else {
            changeIsLoadingState(false)
        }
    }

    /**
     * Called after registerUser succeeds. It attaches the new user to the order without addresses
     * and clears the registering flag. On success it starts executePayment straight away; on
     * failure the banner shows the error and no payment starts.
     */
    fun updateUserRegisteredToPay() {
        changeIsLoadingState(true)

        val customer = GBAppUser.instance().customer

        if (customer != null) {
            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id,
                GBAppUser.instance().userId,
                null,
                null,
                object : CommerceAPIManagerListener<GBOrder?> {
                    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {
                        changeIsLoadingState(false)
                        mIsUserRegistering.postValue(false)
                        if (responseAPI.isSuccess) {
                            mOrderLiveData.postValue(responseAPI.getDataResponse())
                            executePayment()
                        } else {
                            BannerMessageManager.getInstance()
                                .onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
                        }
                    }
                }
            )
        } else {
            changeIsLoadingState(false)
        }
    }

    /**
     * The server can answer success without applying the code, so the code on the returned order
     * is compared with the one sent. Applying "SAVE10" and getting back an order whose promoCode
     * is null posts the invalid-code message, although the order is still replaced. A failed
     * request posts the same message.
     */
    fun applyCoupon(promoCode: String) {
        changeIsLoadingState(true)

        CheckoutAPIManager.patchOrderPromoCode(
            mOrderLiveData.value?.id,
            promoCode,
            object : CommerceAPIManagerListener<GBOrder?> {
                override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {
                    changeIsLoadingState(false)
                    if (responseAPI.isSuccess) {
                        mOrderLiveData.postValue(responseAPI.getDataResponse())
                        if (promoCode != responseAPI.getDataResponse()!!.promoCode) {
                            mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
                        }
                    } else {
                        mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
                    }
                }
            })
    }

    /**
     * Each address is flagged as no longer needing a server update and pushed into its form
     * LiveData before the patch; a null address leaves its form untouched. The request also
     * carries the signup email, the order's phone, the ToS state and the different-shipping flag,
     * which needs its posted initial value. Loading is cleared on any response.
     */
    open fun updateCustomerAddressAPI(
        shippingAddress: GBCustomerAddress?,
        billingAddress: GBCustomerAddress?
    ) {
        shippingAddress?.let {
            it.toUpdateOnServer = false
            mShippingUserForm.postValue(it)
        }
        billingAddress?.let {
            it.toUpdateOnServer = false
            mBillingUserForm.postValue(it)
        }

        CheckoutAPIManager.patchOrderAddressChanged(
            mOrderLiveData.value?.id,
            mSignupDataLiveData.value?.email,
            shippingAddress,
            billingAddress,
            mOrderLiveData.value?.phone,
            isAcceptedTermsOfService(),
            mShippingFormDiffersFromBilling.value!!,
            object : CommerceAPIManagerListener<GBOrder?> {
                override fun onRequestResponse(response: CommerceAPIResponse<GBOrder?>) {
                    changeIsLoadingState(false)
                    if (response.isSuccess) {
                        mOrderLiveData.postValue(response.getDataResponse())
                    } else {
                        BannerMessageManager.getInstance()
                            .onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
                    }
                }
            })
    }

    /**
     * Does nothing when there is no order. The order's toUpdateOnServer flag is cleared before the
     * request. org.json drops keys whose value is null, so fields the order lacks are left out of
     * the body rather than sent as null. Loading is not touched.
     */
    open fun updateOrder() {
        mOrderLiveData.value?.let {
            it.toUpdateOnServer = false

            val jsonParams = JSONObject()
            jsonParams.put("company", mOrderLiveData.value?.company)
            jsonParams.put("vat_number", mOrderLiveData.value?.vatNumber)
            jsonParams.put("customer_note", mOrderLiveData.value?.customerNote)
            jsonParams.put("phone", mOrderLiveData.value?.phone)

            CheckoutAPIManager.patchOrderParams(
                mOrderLiveData.value?.id,
                jsonParams,
                object : CommerceAPIManagerListener<GBOrder?> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBOrder?>) {
                        if (response.isSuccess) {
                            mOrderLiveData.postValue(response.getDataResponse())
                        } else {
                            BannerMessageManager.getInstance()
                                .onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
                        }
                    }
                })
        }
    }

    /**
     * A logged-in user always counts as having accepted; for guests, the local flag decides.
     */
    fun isAcceptedTermsOfService(): Boolean {
        return GBApiUserManager.instance().isLoggedIn || mIsAcceptedToS.value!!
    }

    /**
     * With a separate shipping form, both forms are sent as they are. Otherwise the shipping
     * address is the result of GBCustomerAddress.getCopyOf on the billing form, flagged as
     * shipping, and the billing form is flagged as billing, so both sides of the order receive the
     * billing data.
     */
    open fun refreshFormAddresses() {
        if (mShippingFormDiffersFromBilling.value!!){
            mBillingUserForm.value?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, mBillingUserForm.value)
        } else {
            mBillingUserForm.value?.isShipping = false
            val shipping = GBCustomerAddress.getCopyOf(mBillingUserForm.value)
            shipping?.isShipping = true
            updateCustomerAddressAPI(shipping, mBillingUserForm.value)
        }
    }

    /**
     * Toggle for logged-in users; it is sent with every changeOrderAddress call.
     */
    private var mUserBillingDiffersFromShipping = false
    /**
     * Turning the toggle off points the order's billing side (isShippingAddress false) to the
     * order's shipping address id, when that id is a valid string. Turning it on only records the
     * flag and makes no request.
     */
    fun updateLoggedInUserDifferentBillingAddressToggleState(isDifferentBilling: Boolean) {
        mUserBillingDiffersFromShipping = isDifferentBilling
        if (!isDifferentBilling) {
            if (Utils.isStringValid(mOrderLiveData.value?.shippingAddressId)) {
                changeOrderAddress(false, mOrderLiveData.value?.shippingAddressId!!)
            }
        }
    }

    /**
     * When shipping and billing share one form, the same object is flagged as shipping and sent as
     * both addresses.
     */
    open fun updateBillingAddress(userFormData: GBCustomerAddress?) {
        if (mShippingFormDiffersFromBilling.value!!){
            updateCustomerAddressAPI(mShippingUserForm.value, userFormData)
        } else {
            userFormData?.isShipping = true
            updateCustomerAddressAPI(userFormData, userFormData)
        }
    }

    /**
     * Billing is passed as null, so only the shipping form is posted and patched.
     */
    open fun updateShippingAddress(userFormData: GBCustomerAddress?) {
        updateCustomerAddressAPI(userFormData, null)
    }

    /**
     * The local flag changes at once, whatever the server answers. The order from a successful
     * answer replaces the current one, and loading is cleared on any response.
     */
    fun updateTermsOfService(isAccepted: Boolean) {
        changeIsAcceptedToSLiveData(isAccepted)

        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderTermsOfService(mOrderLiveData.value?.id, isAccepted, object : CommerceAPIManagerListener<GBOrder?> {
            override fun onRequestResponse(response: CommerceAPIResponse<GBOrder?>) {
                if (response.isSuccess) {
                    mOrderLiveData.postValue(response.getDataResponse())
                } else {
                    BannerMessageManager.getInstance()
                        .onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
                }

                changeIsLoadingState(false)
            }
        })
    }

    /**
     * Registers the guest with the signup credentials and the order's phone and addresses, then
     * continues with updateUserRegisteredToPay on success. When the checkout is not ready, the
     * generic shop error with code -1000 is shown in the banner and loading is cleared.
     */
    open fun registerUser() {
        changeIsLoadingState(true)

        if (isReadyToPay()) {
            // isReadyToPay() has been checked, and only READY_TO_PAY passes it. The
            // !! still assumes the order and signup data are loaded.
            val order = mOrderLiveData.value!!
            val signupFormData = mSignupDataLiveData.value!!
            // This flag is cleared in the updateUserRegisteredToPay response.
            mIsUserRegistering.postValue(true)

            CheckoutAPIManager.registerUser(
                signupFormData.email,
                signupFormData.password,
                order.phone,
                order.shippingAddress,
                order.billingAddress,
                mShippingFormDiffersFromBilling.value!!,
                object : CommerceAPIManagerListener<GBCustomer?> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBCustomer?>?) {
                        changeIsLoadingState(false)
                        if (response?.isSuccess == true) {
                            updateUserRegisteredToPay()
                        } else {
                            BannerMessageManager.getInstance().onAPIResponse(
                                CommerceCheckoutActivity.checkoutBannerId,
                                response?.errorResponse
                            )
                        }
                    }
        })
        } else {
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId,
                BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorGeneric("-1000"),
                    BannerMessageManager.InfoBannerType.ERROR
                )
            )
            changeIsLoadingState(false)
        }
    }

    fun executePayment() {
        executePayment(mPaymentMethodLiveData.value?.selectedPaymentMethod)
    }

    /**
     * Turns the paying flag on and clears the pending flag before dispatching. A null or UNKNOWN
     * argument falls back to the selected method. STRIPE and CB_ONECLICK both use the card flow,
     * and GPAY and ONECLICK use the Google Pay flow, with the boolean choosing the one-click
     * variant. Any other type, or no selection, just turns the paying flag off again.
     */
    fun executePayment(paymentType: GBPaymentServicesInfo.PaymentType?) {
        setIsPayingLoading(true)
        mIsPendingPayment.postValue(false)

        // Set payment type selected
        val selectedPayment =
            if (paymentType == null || paymentType === GBPaymentServicesInfo.PaymentType.UNKNOWN) mPaymentMethodLiveData.value?.selectedPaymentMethod else paymentType

        when (selectedPayment) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> payWithCreditCard(false)
            GBPaymentServicesInfo.PaymentType.PAYPAL -> payPaypal()
            GBPaymentServicesInfo.PaymentType.OFFLINE -> payOfflinePayment()
            GBPaymentServicesInfo.PaymentType.SANDBOX -> paySandbox()
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> payMercadoPago()
            GBPaymentServicesInfo.PaymentType.CB_ONECLICK -> payWithCreditCard(true)
            GBPaymentServicesInfo.PaymentType.GPAY -> payGooglePay(false)
            GBPaymentServicesInfo.PaymentType.ONECLICK -> payGooglePay(true)
            else -> setIsPayingLoading(false)
        }
    }

    /**
     * Ignored while loading; the !! needs mIsLoading's posted initial value to have arrived. When
     * the checkout is not ready, the reason is published instead. A guest who must create an
     * account goes through registerUser, which ends in executePayment on success.
     */
    fun startPaymentFlow() {
        if (!mIsLoading.value!!) {
            if (isReadyToPay()) {
                if (shouldCreateAccountFirst()) {
                    registerUser()
                } else {
                    executePayment()
                }
            } else {
                displayPaymentFailingReason()
            }
        }
    }

    /**
     * Publishes the current reason to mReadyToPayStateLive. The value is posted, so this can be
     * called from any thread.
     */
    fun displayPaymentFailingReason() {
        val state = getReadyToPayState()
        mReadyToPayStateLive.postValue(state)
    }

    /**
     * Returns true only when the checkout is ready to pay and either the payment method allows
     * one-click or the customer has a default Stripe source.
     */
    fun isOneClickPayEnabled(): Boolean {
        val payment = mPaymentMethodLiveData.value
        return if (isReadyToPay()) {
            payment?.isOneClickEnabled() == true || GBAppUser.instance().customer?.stripeData?.defaultCustomerSource != null
        } else {
            false
        }
    }

    /**
     * A logged-in user always gets false. A guest with guest_order_enabled true and create-account
     * off also gets false and pays as a guest. A null guest_order_enabled does not force an
     * account here; only false does, or an active create-account toggle.
     */
    fun shouldCreateAccountFirst(): Boolean {
        return ((GBApiUserManager.instance().isLoggedIn.not()) // If guest
                && ((mCommerceBaseInfosLiveData.value?.guest_order_enabled?.not() == true) || mIsCreateAccountActive.value!!))
    }

    /**
     * Logged-in users pass. For guests with guest orders enabled, only the email is checked unless
     * they opted to create an account, in which case the whole form is checked. When guest orders
     * are disabled or the setting is null, the whole form must be valid. Null signup data fails.
     */
    fun isSignupFormValid(): Boolean {
        return GBApiUserManager.instance().isLoggedIn || (mSignupDataLiveData.value?.run {
            if (mCommerceBaseInfosLiveData.value?.guest_order_enabled == true) {
                if (mIsCreateAccountActive.value!!) isValid()
                else isEmailValid()
            } else {
                isValid()
            }
        } == true)
    }

    /**
     * Returns false when no payment method is held.
     */
    fun isPaymentMethodValid(): Boolean {
        return mPaymentMethodLiveData.value?.isPaymentMethodValid() == true
    }

    fun isReadyToPay() = getReadyToPayState().isReadyToPay

    companion object {
        /**
         * Only READY_TO_PAY has isReadyToPay true; every other constant names one reason payment
         * cannot start.
         */
        enum class ReadyToPayState(val isReadyToPay: Boolean) {
            READY_TO_PAY(true),
            NOT_READY_FROM_API(false),
            NOT_READY_PROCESSING_PENDING(false),
            INVALID_BILLING_ADDRESS(false),
            MANDATORY_FORM_NOT_VALID(false),
            INVALID_SHIPPING_ADDRESS(false),
            NO_SHIPPING_METHOD(false),
            NO_PAYMENT_VALID(false),
            TOS_NOT_ACCEPTED(false),
            CUSTOMER_NOTE_NOT_VALID(false),
            SIGNUP_FORM_NOT_VALID(false),
            NO_DELIVERY_SLOTS_AVAILABLE(false),
            NO_DELIVERY_SLOT_SELECTED(false)
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails decides the result.
     * NOT_READY_PROCESSING_PENDING is reported while loading is not known to be false (null
     * counts, as during construction), while a form is being edited, and when there is no order.
     */
    open fun getReadyToPayState(): CheckoutReadyToPayState {

        return if (mIsLoading?.value == false) {

            if (!mIsFormEditing.value!!) {

                val data = mOrderLiveData.value

                if (data != null) {

                    // The block-bodied if-else is the left side of the elvis. A non-null guest
                    // address state is returned as is, while logged-in users and valid guest forms
                    // fall through to the checks after ?:. READY_TO_PAY then needs the server's
                    // readyToPay, a valid signup form, a valid payment method and a valid selected
                    // shipping method all at once.
                    if (!GBApiUserManager.instance().isLoggedIn) {
                        getNotLoggedUserFormPayState(data)
                    } else {
                        null
                    } ?: if (!data.readyToPay || !isSignupFormValid() || !isPaymentMethodValid() || !data.isSelectedShippingMethodValid) {
                        /// Checking if everything is available from the api to pay the order
                        if (!isSignupFormValid()) {
                            CheckoutReadyToPayState.SIGNUP_FORM_NOT_VALID
                        } else if (getDefaultUserFormData().value != null && !CommerceFormValidator.isCompanyValid(getDefaultUserFormData().value!!.company) && !Utils.isStringValid(data.company)
                            || (!CommerceFormValidator.isPhoneNumberValid(data.phone) && !Utils.isStringValid(data.phone))
                            || (getDefaultUserFormData().value != null && !CommerceFormValidator.isVatNumberValid(getDefaultUserFormData().value!!.vatNumber) && !Utils.isStringValid(data.vatNumber))
                        ) {
                            CheckoutReadyToPayState.MANDATORY_FORM_NOT_VALID
                        } else if (mOrderLiveData.value?.getShippingType() != GBShippingMethod.ShippingType.TRANSPORT &&
                            mOrderLiveData.value?.getShippingType() != GBShippingMethod.ShippingType.UNKNOWN &&
                            mCommerceBaseInfosLiveData.value?.delivery_slots_enabled!! &&
                            (DeliverySlotsUtils.getDeliverySlotsMap(data.getDeliverySlotsForShippingMethod(orderShippingMethodId))!!.isEmpty() || mOrderLiveData.value?.shippingMethod?.selectedDeliverySlot == null)
                        ) {
                            // An empty map wins over a missing selection, since no slot could have
                            // been chosen.
                            if (DeliverySlotsUtils.getDeliverySlotsMap(data.getDeliverySlotsForShippingMethod(orderShippingMethodId))!!.isEmpty()) {
                                CheckoutReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE
                            } else {
                                CheckoutReadyToPayState.NO_DELIVERY_SLOT_SELECTED
                            }
                        } else if (!isPaymentMethodValid()) {
                            CheckoutReadyToPayState.NO_PAYMENT_VALID
                        } else if (!hasShippingMethodsAvailable(data) || data.hasShippingMethodSelected().not()) {
                            CheckoutReadyToPayState.NO_SHIPPING_METHOD
                        } else if (!CommerceFormValidator.isCustomerNoteValid(data.customerNote)) {
                            CheckoutReadyToPayState.CUSTOMER_NOTE_NOT_VALID
                        } else if (!data.acceptTerms) {
                            CheckoutReadyToPayState.TOS_NOT_ACCEPTED
                        } else {
                            // Reached when every local check above passes yet the outer condition
                            // failed, for example when the server's readyToPay is false.
                            CheckoutReadyToPayState.NOT_READY_FROM_API
                        }
                    } else {
                        CheckoutReadyToPayState.READY_TO_PAY
                    }

                } else {
                    CheckoutReadyToPayState.NOT_READY_PROCESSING_PENDING
                }

            } else {
                CheckoutReadyToPayState.NOT_READY_PROCESSING_PENDING
            }

        } else {
            CheckoutReadyToPayState.NOT_READY_PROCESSING_PENDING
        }
    }

    /**
     * Form whose company and VAT values the mandatory-field check reads; here it is the billing
     * form.
     */
    open fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress> {
        return mBillingUserForm
    }

    /**
     * Hook used by the shipping method check in getReadyToPayState.
     */
    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    /**
     * Returns null when both guest forms are valid, which lets getReadyToPayState go on. An
     * invalid order phone is reported as INVALID_BILLING_ADDRESS. Billing is checked before
     * shipping, so a guest with both forms invalid sees the billing state.
     */
    open fun getNotLoggedUserFormPayState(order: GBOrder): CheckoutReadyToPayState? {

        return if (!CommerceFormValidator.isAddressValid(mBillingUserForm.value) || !CommerceFormValidator.isPhoneNumberValid(order.phone))
            CheckoutReadyToPayState.INVALID_BILLING_ADDRESS
        else if (!CommerceFormValidator.isAddressValid(mShippingUserForm.value)) {
            CheckoutReadyToPayState.INVALID_SHIPPING_ADDRESS
        } else {
            null
        }
    }

    /**
     * CREDIT CARD FORM / PAYMENT METHOD
     */

    public fun updateSaveCreditCard(isSaveCard: Boolean) {
        val paymentMethod = mPaymentMethodLiveData.value
        paymentMethod?.saveCreditCard = isSaveCard
        setCommerceCheckoutPaymentMethod(paymentMethod)
    }

    /**
     * Stores a Stripe Card model on the payment method, whereas the overload below takes a saved
     * GBCustomerSource.
     */
    fun updatePaymentCard(card: Card) {
        val checkoutPaymentMethod = mPaymentMethodLiveData.value
        checkoutPaymentMethod?.card = card
        setCommerceCheckoutPaymentMethod(checkoutPaymentMethod)
    }

    /**
     * Used by initDefaultPaymentMethod for the customer's default source.
     */
    fun updatePaymentCard(card: GBCustomerSource) {
        val checkoutPaymentMethod = mPaymentMethodLiveData.value
        checkoutPaymentMethod?.customerSource = card
        setCommerceCheckoutPaymentMethod(checkoutPaymentMethod)
    }

    /**
     * Uses setValue, so it must run on the main thread, unlike the posting setters around it.
     * Nothing changes when no card is held.
     */
    fun removePaymentCard() {
        val checkoutPaymentMethod = mPaymentMethodLiveData.value
        if (checkoutPaymentMethod?.card != null) {
            checkoutPaymentMethod.card = null
            mPaymentMethodLiveData.value = checkoutPaymentMethod
        }
    }

    /**
     * Callers usually pass the same instance they mutated, and posting it again is what notifies
     * observers of the change. Several posts made before the main looper runs collapse into the
     * last one.
     */
    fun setCommerceCheckoutPaymentMethod(value: CommerceCheckoutPaymentMethod?) {
        mPaymentMethodLiveData.postValue(value)
    }

    /**
     * The value is posted, so the form updates later on the main looper; setShippingUserForm below
     * works the same way.
     */
    open fun setBillingUserForm(value: GBCustomerAddress?) {
        mBillingUserForm.postValue(value)
    }

    open fun setShippingUserForm(value: GBCustomerAddress?) {
        mShippingUserForm.postValue(value)
    }


    /**
     * Held weakly, so a view registered as the callback is not kept alive by the ViewModel.
     * getOnCheckoutViewCallback returns null when nothing is set or the callback was collected.
     */
    private var onCheckoutViewCallback: WeakReference<CheckoutViewCallback>? = null

    interface CheckoutViewCallback {
        fun onDisplayModifyCardClick()

        fun onScanCardClick()
    }

    fun setOnCheckoutViewCallback(callback: CheckoutViewCallback) {
        onCheckoutViewCallback = WeakReference(callback)
    }

    fun getOnCheckoutViewCallback(): CheckoutViewCallback? {
        return onCheckoutViewCallback?.get()
    }

    fun setIsPayingLoading(isPayingLoading: Boolean) {
        // The compare and the set run together on the main looper, in call order, so each call
        // sees the value left by the previous one.
        Handler(Looper.getMainLooper()).post {
            if (mIsPayingLoadingLiveData.value != isPayingLoading) {
                mIsPayingLoadingLiveData.value = isPayingLoading
            }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun updateIsInitialOrderFinished(hasFinishedInit: Boolean) {
        mIsInitialOrderLoadFinished.value = hasFinishedInit
    }

    /**
     * An order with shipping methods but none selected gives false. An order offering no shipping
     * methods gives true at once, and no order gives false.
     */
    open fun hasCheckoutInitialized(): Boolean {
        val order = mOrderLiveData.value
        return order != null && (!order.hasShippingMethods() || order.hasShippingMethods() && order.hasShippingMethodSelected())
    }

    /**
     * Success stores the response and clears any earlier error. A failure with error data first
     * reloads the cards and undoes the save-card choice when that was on. It then clears the
     * response and the pending flag, shows the API error and stops the paying flag. A failure
     * without error data, or a null response, gets the generic payment-failed banner.
     */
    fun onPaymentResponse(commerceApiResponse: CommerceAPIResponse<out GBPaymentResponse?>?) {
        if (commerceApiResponse != null) {
            if (commerceApiResponse.isSuccess) {
                mPaymentResponseLiveData.postValue(commerceApiResponse.getDataResponse())
                mPaymentErrorResponseLiveData.postValue(null)
            } else if (commerceApiResponse.hasErrorData()) {

                if (isRegisterCardActive()) {
                    loadPaymentCards()
                    updateSaveCreditCard(false)
                }
                mPaymentResponseLiveData.postValue(null)
                mPaymentErrorResponseLiveData.postValue(commerceApiResponse.errorResponse)
                mIsPendingPayment.postValue(false)
                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, commerceApiResponse.errorResponse)
                setIsPayingLoading(false)
            } else {
                setIsPayingLoading(false)
                BannerMessageManager.getInstance().displayMessage(
                    CommerceCheckoutActivity.checkoutBannerId,
                    BannerMessageManager.BannerMessageData(
                        Languages.getShopErrorPaymentFailed(),
                        BannerMessageManager.InfoBannerType.ERROR
                    )
                )
            }
        } else {
            setIsPayingLoading(false)
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId,
                BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorPaymentFailed(),
                    BannerMessageManager.InfoBannerType.ERROR
                )
            )
        }
    }

    /**
     * True only when a payment method is held and its saveCreditCard is set.
     */
    private fun isRegisterCardActive(): Boolean {
        return mPaymentMethodLiveData.value != null && mPaymentMethodLiveData.value?.saveCreditCard!!
    }

    /**
     * A confirm intent with a valid client secret from an earlier attempt is reused directly.
     * Otherwise a new one is requested with mSectionId, the order id and the payment method, and
     * the order and payment method must be present for the !!. An inactive Stripe module fails
     * through onPaymentResponse(null).
     */
    private fun payWithCreditCard( isPayOneClick: Boolean ) {
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
            if (mStripeConfirmPaymentIntentResponseLiveData?.value == null || !Utils.isStringValid(mStripeConfirmPaymentIntentResponseLiveData.value?.clientSecret)) {
                (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).generatePaymentIntentClientSecret(
                    mSectionId,
                    mOrderLiveData.value!!.id,
                    mPaymentMethodLiveData.value!!,
                    isPayOneClick,
                    object : CommerceAPIManagerListener<GBStripePaymentIntent> {
                        override fun onRequestResponse(response: CommerceAPIResponse<GBStripePaymentIntent>?) {
                            // A failure that carries error data is reported with that error. A
                            // null response, or one with no data, stores null and reports a
                            // generic payment failure.
                            if ((response != null && !response.isSuccess && response.hasErrorData())) {
                                setIsPayingLoading(false)
                                mPaymentResponseLiveData.postValue(null)
                                mPaymentErrorResponseLiveData.postValue(response.errorResponse)
                                mIsPendingPayment.postValue(false)
                                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
                            } else {
                                // The received intent is stored even when it is null, so a later
                                // attempt requests a new one. A null intent ends in the generic
                                // failure.
                                val data = response?.getDataResponse()
                                mStripeConfirmPaymentIntentResponseLiveData?.postValue(data)
                                if (data != null) {
                                    (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).executePayment(
                                        data,
                                        mPaymentMethodLiveData.value!!
                                    )
                                } else {
                                    onPaymentResponse(null)
                                }
                            }
                        }
                    })
            } else {
                (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).executePayment(
                    mStripeConfirmPaymentIntentResponseLiveData.value!!,
                    mPaymentMethodLiveData.value!!
                )
            }
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * The offline, sandbox, MercadoPago and PayPal flows all pass the module's answer straight to
     * onPaymentResponse. Each falls back to the generic failure when its module is inactive.
     */
    private fun payOfflinePayment() {
        if (GBOfflinePaymentModuleManager.isModuleActivated()) {
            (GBOfflinePaymentModuleManager.getBridgeImplementation() as IOfflinePaymentModuleInterface).executePayment(
                mOrderLiveData.value?.id,
                object : CommerceAPIManagerListener<GBPaymentResponse?> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse?>?) {
                        onPaymentResponse(response)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    private fun paySandbox() {
        if (GBPaymentSandboxModuleManager.getInstance().isModuleActivated) {
            (GBPaymentSandboxModuleManager.getInstance().bridgeImplementation as IPaymentSandboxModuleInterface).executePayment(
                mOrderLiveData.value?.id,
                object : CommerceAPIManagerListener<GBPaymentResponse?> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse?>?) {
                        onPaymentResponse(response)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * This flow also needs the app context and mSectionId.
     */
    private fun payMercadoPago() {
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated) {
            (GBPaymentMercadoPagoModuleManager.getBridgeImplementation() as IPaymentMercadoPagoModuleInterface).executePayment(
                GBApplication.getAppContext(),
                mOrderLiveData.value?.id, mSectionId,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse>?) {
                        onPaymentResponse(response)
                    }
                })

        } else {
            onPaymentResponse(null)
        }

    }

    /**
     * This flow also needs mSectionId.
     */
    private fun payPaypal() {
        if (GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
            (GBPaymentPaypalModuleManager.getInstance().bridgeImplementation as IPaymentPaypalModuleInterface).executePayment(
                mOrderLiveData.value?.id,
                mSectionId,
                object : CommerceAPIManagerListener<GBPaymentResponse?> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse?>?) {
                        onPaymentResponse(response)
                    }
                })
        } else {
            onPaymentResponse(null)
        }
    }


    /**
     * Unlike the other flows, a null answer is handled here, with the same generic banner and
     * paying-flag reset; non-null answers go through onPaymentResponse. isOneClick is true for the
     * ONECLICK type and false for GPAY.
     */
    private fun payGooglePay(isOneClick: Boolean) {

        if (GBPaymentGPayModuleManager.getInstance().isModuleActivated) {
            (GBPaymentGPayModuleManager.getInstance().bridgeImplementation as IPaymentGPayModuleInterface).executePayment(
                mOrderLiveData.value?.id,
                isOneClick,
                object : CommerceAPIManagerListener<GBPaymentResponse?> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse?>?) {
                        if (response == null) {
                            BannerMessageManager.getInstance().displayMessage(
                                CommerceCheckoutActivity.checkoutBannerId,
                                BannerMessageManager.BannerMessageData(
                                    Languages.getShopErrorPaymentFailed(),
                                    BannerMessageManager.InfoBannerType.ERROR
                                )
                            )
                            setIsPayingLoading(false)
                        } else {
                            onPaymentResponse(response)
                        }
                    }
                })
        } else {
            onPaymentResponse(null)
        }

    }

    /**
     * deleteCurrentOrder relies on this, so a paid order is never deleted there.
     */
    fun isPaymentSuccessful(): Boolean {
        return mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value?.status == GBPaymentResponse.PaymentStatus.SUCCESS
    }

    /**
     * Error part of the last failed payment; it is cleared on success.
     */
    val mPaymentErrorResponseLiveData = MutableLiveData<ErrorAPIResponse?>()

    /**
     * True between the start of registerUser's request and the response handled in
     * updateUserRegisteredToPay.
     */
    val mIsUserRegistering = MutableLiveData<Boolean>().apply {
        value = false
    }

    /**
     * Payment counts as pending when any of three sources says so: the local flag, a PENDING
     * status on the shared payment response, or a PENDING status in the MercadoPago module's
     * response. A missing MercadoPago status becomes false through the elvis, so it never equals
     * PENDING.
     */
    fun isPaymentPending(): Boolean {
        if (mIsPendingPayment.value!!) {
            return true
        }

        if (mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value?.status == GBPaymentResponse.PaymentStatus.PENDING) {
            return true
        }

        if (mMercadoPagoPaymentResponseLiveData != null && (((mMercadoPagoPaymentResponseLiveData.value?.paymentResponse?.dataResponse?.status)
                ?: false) == GBPaymentResponse.PaymentStatus.PENDING)
        ) {
            return true
        }

        return false
    }

    /**
     * lateinit, so it must be assigned before it is read.
     */
    lateinit var mIsGooglePayReadyToPay: LiveData<Boolean>

    /**
     * Read fresh from the current order on every access; it is null when there is no order.
     */
    val orderShippingMethodId get() = mOrderLiveData.value?.getShippingMethodId()

    /**
     * Each read builds a new mapped LiveData, so an observer should keep the instance it got.
     * distinctUntilChanged drops repeats: order updates that keep method "A" emit nothing new.
     */
    val orderShippingMethodIdLiveData: LiveData<String?>
        get() = Transformations.distinctUntilChanged(Transformations.map(mOrderLiveData) { order ->
            order?.getShippingMethodId()
        })

    /**
     * Each read also builds a new LiveData. Slots are looked up for orderShippingMethodId, which
     * reads mOrderLiveData's current value, the same order being dispatched. A null order, or no
     * slots, yields an empty list.
     */
    val orderDeliverySlotsLiveData: LiveData<List<GBDeliverySlots?>>
        get() = Transformations.map(mOrderLiveData) { order ->
            val deliverySlotsForCurrentShippingMethod = order?.getDeliverySlotsForShippingMethod(orderShippingMethodId)
            deliverySlotsForCurrentShippingMethod ?: mutableListOf()
        }
}
