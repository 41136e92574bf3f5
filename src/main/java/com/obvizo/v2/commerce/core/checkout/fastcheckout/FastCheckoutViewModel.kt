/*
 * Holds the fast-checkout state on top of CommerceCheckoutViewModel: one address form seeded at
 * construction, a chosen shipping type, and a saved snapshot of the order. The chosen shipping
 * type steers most overrides. Pickup sends only names and contact data to the order and registers
 * users without an address. Other types defer to the base class, which sends both addresses.
 * Server results come back through CheckoutAPIManager listeners, which post the returned order
 * into mOrderLiveData and send failures to the checkout banner.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomer
import com.obvizo.v2.core.users.data.GBCustomerAddress

import org.json.JSONObject

class FastCheckoutViewModel(application: Application) : CommerceCheckoutViewModel(application) {

    /**
     * Stays null until the screen picks a type; while null, address updates are skipped and
     * hasCheckoutInitialized reports false.
     */
    val mShippingTypeSelected = MutableLiveData<GBShippingMethod.ShippingType>()
    /**
     * Snapshot written only by saveCurrentOrderInformation; resetShippingMethodSelection reads the
     * order id and addresses from here rather than from mOrderLiveData.
     */
    val mLocalOrderLiveData = MutableLiveData<GBOrder?>()

    init {
        // Seeds both forms before any observer attaches, so the first values they deliver are
        // already of the fast address type.
        generateDefaultCustomerAddress()
    }

    /**
     * Add fast checkout address type on address creation.
     * Called on init for fast checkout.
     */
    fun generateDefaultCustomerAddress() : GBCustomerAddress {
        val address = GBCustomerAddress()
        address.country = CommerceUtils.getDefaultCountryString()
        address.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST

        // Billing and shipping forms start out holding the same address instance, so a change made
        // through one reference shows in both until a setter replaces it.
        mBillingUserForm.value = address
        mShippingUserForm.value = address

        return address
    }

    /**
     * Copies the current order reference, not its fields, so later edits to that same object also
     * show in the snapshot.
     */
    fun saveCurrentOrderInformation() {
        mLocalOrderLiveData.value = mOrderLiveData.getValue()
    }

    fun resetShippingMethodSelection() {
        // An empty method string is both shown locally and sent to the server as the cleared
        // shipping method.
        mShippingMethodSelected.value = ""
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderShippingMethod(mLocalOrderLiveData.value?.id, "", mSelectedDeliverySlot.getValue(), object : CommerceAPIManagerListener<GBOrder?> {
            override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {
                if (responseAPI.isSuccess) {
                    // After the order is cleared, the snapshot addresses are sent again so the
                    // server order gets back the shipping and billing data it had before the
                    // reset.
                    mOrderLiveData.postValue(responseAPI.getDataResponse())
                    updateCustomerAddressAPI(
                            mLocalOrderLiveData.value?.shippingAddress,
                            mLocalOrderLiveData.value?.billingAddress)
                } else {
                    // Only the failure path ends loading here; on success the address update that
                    // follows is expected to end it.
                    changeIsLoadingState(false)
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
                }
                // This runs whether or not the patch succeeded, on the main looper after the order
                // posted above has been applied, so the result reflects the new order.
                Handler(Looper.getMainLooper()).post {
                    mIsInitialOrderLoadFinished.value = hasCheckoutInitialized()
                }
            }
        })
    }

    override fun setBillingUserForm(value: GBCustomerAddress?) {
        // Every address written through these setters is stamped as a fast-checkout address; a
        // null value is posted unchanged.
        value?.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mBillingUserForm.postValue(value)
    }

    override fun setShippingUserForm(value: GBCustomerAddress?) {
        value?.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mShippingUserForm.postValue(value)
    }

    /**
     * Pickup orders only update the order details, other shipping types update the addresses.
     */
    override fun updateCustomerAddressAPI(shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?) {
        // The flag is cleared before the early return too, so a pending update is dropped while no
        // shipping type is chosen.
        mOrderLiveData.value?.toUpdateOnServer = false

        /**
         * If [mShippingTypeSelected] is not set yet, return directly.
         */
        if (mShippingTypeSelected.value == null)
            return

        // Pickup orders carry no address, so only the shipping address's name is patched onto the
        // order and the billing address is not sent.
        if (mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            updateCustomerOrderAddress(shippingAddress)
        } else super.updateCustomerAddressAPI(shippingAddress, billingAddress)
    }

    /**
     * Fast Pickup order address netting to [GBOrder].
     */
    fun updateCustomerOrderAddress(address: GBCustomerAddress?) {
        // The pickup address becomes the billing form; this is posted, so observers see it on a
        // later main-thread pass.
        address?.apply {
            toUpdateOnServer = false
            mBillingUserForm.postValue(address)
        }

        val params = JSONObject()

        // Invalid or missing values are sent as empty strings; with a null address, for example
        // from updateBillingAddress, first_name and last_name both go out as "".
        params.put("first_name", if (Utils.isStringValid(address?.firstName)) address?.firstName else "")
        params.put("last_name", if (Utils.isStringValid(address?.lastName)) address?.lastName else "")
        // Phone comes from the current order and email from the signup data, not from the address.
        params.put("phone", if (Utils.isStringValid(mOrderLiveData.value?.phone)) mOrderLiveData.value?.phone else "")
        params.put("email", if (Utils.isStringValid(getSignupLiveData().value?.email)) getSignupLiveData().value?.email else "")

        CheckoutAPIManager.patchOrderParams(mOrderLiveData.value?.id, params, object : CommerceAPIManagerListener<GBOrder?> {
            override fun onRequestResponse(response: CommerceAPIResponse<GBOrder?>?) {
                // Loading ends whatever the outcome, which closes the loading state opened by
                // resetShippingMethodSelection on the pickup path.
                changeIsLoadingState(false)
                response!!.apply {
                    if (isSuccess) {
                        mOrderLiveData.postValue(dataResponse)
                    } else BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, errorResponse)
                }
            }
        })
    }

    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        // Methods must exist and at least one must match the currently chosen shipping type.
        return order.hasShippingMethods() && order.hasShippingMethodsWithShippingType(mShippingTypeSelected.value)
    }

    override fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        // A name counts as present if either the shipping form or the order has it; the phone is
        // checked only on the order.
        if ((!Utils.isStringNonNull(getDefaultUserFormData().getValue()?.firstName) && !Utils.isStringNonNull(order.firstName))
                || (!Utils.isStringNonNull(getDefaultUserFormData().getValue()?.lastName) && !Utils.isStringNonNull(order.lastName))
                || !CommerceFormValidator.isPhoneNumberValid(order.phone)) {
            return ReadyToPayState.INVALID_USER_DETAILS_FORM
        } else if (mShippingTypeSelected.value != null && mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            return null
        } else if (!CommerceFormValidator.isCheckoutAddressFastValid(mShippingUserForm.getValue())) {
            return ReadyToPayState.INVALID_SHIPPING_ADDRESS
        } else if (!CommerceFormValidator.isCheckoutAddressFastValid(mBillingUserForm.getValue())) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        } else if (mShippingFormDiffersFromBilling.getValue()!! && !CommerceFormValidator.isCheckoutDifferentBillingAddressFastValid(mBillingUserForm.getValue()!!)) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        }
        return null
    }

    override fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress> {
        return mShippingUserForm
    }

    override fun registerUser() {
        // Pickup users are registered without an address; every other type uses the base
        // registration.
        if (mShippingTypeSelected.value != null && mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            registerUserNoAddress()
        } else super.registerUser()
    }

    /**
     * Register the user without any address.
     */
    fun registerUserNoAddress() {
        changeIsLoadingState(true)
        // Loading is turned on before the check so that both branches below can end it.
        if (isReadyToPay()) {
            val order = mOrderLiveData.value
            val signupCredentialsData = getSignupLiveData().value as CommerceCheckoutSignupData

            // Phone and names come from the order, credentials from the signup data.
            CheckoutAPIManager.registerUserNoAddress(signupCredentialsData.email,
                    signupCredentialsData.password, order!!.phone, order.firstName, order.lastName, object : CommerceAPIManagerListener<GBCustomer?> {
                override fun onRequestResponse(response: CommerceAPIResponse<GBCustomer?>?) {
                    changeIsLoadingState(false)
                    if (null != response && response.isSuccess) {
                        updateUserRegisteredToPay()
                    } else {
                        BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response?.errorResponse)
                    }
                }
            })
        } else {
            BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
                    BannerMessageManager.BannerMessageData(Languages.getShopErrorGeneric("-1000"),
                            BannerMessageManager.InfoBannerType.ERROR))
            changeIsLoadingState(false)
        }
    }

    override fun updateBillingAddress(userFormData: GBCustomerAddress?) {
        // Sends no shipping address, so for pickup the order's names are patched as empty strings.
        updateCustomerAddressAPI(null, userFormData)
    }

    override fun updateShippingAddress(userFormData: GBCustomerAddress?) {
        // With separate billing, the stored billing form goes along unchanged; otherwise one
        // object serves as both and is marked not shipping.
        if (mShippingFormDiffersFromBilling.getValue()!!) {
            updateCustomerAddressAPI(userFormData, mBillingUserForm.getValue())
        } else {
            userFormData?.isShipping = false
            updateCustomerAddressAPI(userFormData, userFormData)
        }
    }

    /**
     * Send the current shipping and billing form addresses again.
     */
    override fun refreshFormAddresses() {
        // The separate billing form is marked as non-shipping before sending.
        if (mShippingFormDiffersFromBilling.getValue()!!) {
            val billingAddress = mBillingUserForm.getValue()
            billingAddress?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.getValue(), billingAddress)
        } else {
            val shippingAddress = mShippingUserForm.getValue()
            // The shipping form is marked shipping and a copy made by getCopyOf is marked billing,
            // so the two flags can differ without sharing one object.
            shippingAddress?.isShipping = true
            val billingAddress = GBCustomerAddress.getCopyOf(shippingAddress)
            billingAddress?.isShipping = false
            updateCustomerAddressAPI(shippingAddress, billingAddress)
        }
    }

    public override fun hasCheckoutInitialized(): Boolean {
        // Also requires a chosen shipping type, so the initial-load flag set in
        // resetShippingMethodSelection stays false until the user picks one.
        return super.hasCheckoutInitialized() && mShippingTypeSelected.value != null
    }

    override fun updateOrder() {
        // Nothing is sent when no order is loaded.
        if (null != mOrderLiveData.value) {
            mOrderLiveData.value!!.toUpdateOnServer = false

            val params = JSONObject()

            // org.json drops a key whose value is null, so missing order fields are left out of
            // the patch rather than sent empty.
            params.put("company", mOrderLiveData.getValue()?.company)
            params.put("vat_number", mOrderLiveData.getValue()?.vatNumber)
            params.put("customer_note", mOrderLiveData.getValue()?.customerNote)

            /**
             * Refresh user details.
             */
            params.put("phone", mOrderLiveData.getValue()?.phone)
            params.put("first_name", mOrderLiveData.getValue()?.firstName)
            params.put("last_name", mOrderLiveData.getValue()?.lastName)

            CheckoutAPIManager.patchOrderParams(mOrderLiveData.getValue()?.id, params, object : CommerceAPIManagerListener<GBOrder?> {
                override fun onRequestResponse(response: CommerceAPIResponse<GBOrder?>) {
                    if (response.isSuccess) {
                        mOrderLiveData.postValue(response.getDataResponse())
                    } else BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
                }
            })
        }
    }


    override fun getReadyToPayState(): ReadyToPayState {
        var readyState = super.getReadyToPayState()
        // Only refines the base result when the server reports not ready; every other state passes
        // through unchanged.
        if (readyState == ReadyToPayState.NOT_READY_FROM_API) {
            // Because && binds tighter than ||, this reads: missing first name, or missing last
            // name, or (pickup and invalid VAT or company); a delivery order with an invalid VAT
            // number stays NOT_READY_FROM_API.
            if (!Utils.isStringValid(mOrderLiveData.value?.firstName)
                    || !Utils.isStringValid(mOrderLiveData.value?.lastName)
                    || mOrderLiveData.value?.shippingType == GBShippingMethod.ShippingType.PICKUP
                    && (!CommerceFormValidator.isVatNumberValid(mOrderLiveData.value?.vatNumber)
                            || !CommerceFormValidator.isCompanyValid(mOrderLiveData.value?.company))) {
                readyState = ReadyToPayState.MANDATORY_FORM_NOT_VALID
            }
        }
        return readyState
    }



}
