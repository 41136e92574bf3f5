/*
 * Builds a checkout form for first name, last name, email and phone, and pushes each edit into the
 * view model's checkout state. initUI must run once the view model is set: it calls initData to
 * bind the order, shipping-address and signup LiveData, then configures the four fields and
 * attaches one shared TextWatcher to them. Every keystroke copies the field values into the
 * address and signup data and calls updateServerData, which uses a Handler to debounce the order
 * phone and shipping address update until 1000 ms after the last change. getFieldViewWithError and
 * displayFieldError check the fields in a fixed order before sending.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.MutableLiveData

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_fast_checkout_user_details_form_view.view.*

class CommerceFastCheckoutUserDetailsFormView : CommerceFastCheckoutBaseView
{
    constructor(context: Context):super(context)
    {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
        // Built once per view, so all four fields share the same watcher instance.
        mTextWatcher = onTextWatch()
        // Handler() with no Looper binds to the looper of the constructing thread, so delayed
        // updates run on that thread, the UI thread when the view is built there.
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
        mTextWatcher = onTextWatch()
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
        mTextWatcher = onTextWatch()
        mUpdateDelayHandler = Handler()
    }

    // Notifier pour les données du formulaires.
    lateinit var mUserFormDataLiveData : MutableLiveData<GBCustomerAddress>

    // Notifier pour les données de la commande.
    lateinit var mOrderLiveData : MutableLiveData<GBOrder>

    // Notifier pour les données de la signup data.
    var mSignupData : MutableLiveData<CommerceCheckoutSignupData>?=null

    // Téléphone rentré dans le formulaire.
    var mPhoneNumberForm : String? = ""

    // Shared by every field: a change in any one field rebuilds the address from all four fields,
    // not just the one edited.
    val mTextWatcher : TextWatcher

    // Holds at most one pending update, because updateServerData clears its queue before posting a
    // new one.
    val mUpdateDelayHandler : Handler

    override fun initUI(sectionID: String?)
    {
        super.initUI(sectionID)



        // Must run before the watchers are attached, since onTextChanged and updateServerData read
        // the lateinit LiveData fields that initData assigns.
        initData()

        // On va remplir tous les champs.
        val uiParams = GBAbsField.UIParams()
        // Field text uses the first font, while label and border colors both take the second
        // font's color over a transparent background.
        val mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, DesignSettings.DesignType.COMMERCE_BAG)
        val mFieldSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionID, DesignSettings.DesignType.COMMERCE_BAG)
        uiParams.mFieldBackgroundColor =  Color.TRANSPARENT
        uiParams.mFieldTextFont = mFieldTextFont
        uiParams.mLabelColor = mFieldSubtitleFont.color
        uiParams.mFieldBorderColor = mFieldSubtitleFont.color

        // Champs du prénom.
        var fieldVisibility = true
        view_tv_firstname_field.initField(uiParams, true)
        view_tv_firstname_field.setLabel(Languages.getShopFirstName())
        view_tv_firstname_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_firstname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

        // Champs du nom
        view_tv_lastname_field.initField(uiParams, true)
        view_tv_lastname_field.setLabel(Languages.getShopLastName())
        view_tv_lastname_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_lastname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

        // Champs email
        fieldVisibility = if(mViewModel?.mCommerceBaseInfosLiveData?.value !=null) {mViewModel?.mCommerceBaseInfosLiveData?.value!!.guest_order_enabled} else{true}
        // Email field uses guest_order_enabled from the commerce base infos, falling back to true
        // when those infos are not loaded yet.
        view_tv_email_field.initField(uiParams, fieldVisibility)
        view_tv_email_field.setLabel(Languages.getEmail())
        view_tv_email_field.editTextContainer.inputValidators.add(GBEmailInputValidator())
        view_tv_email_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        view_tv_email_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

        // Champs du téléphone.
        var phoneFieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        // Phone field mode starts as OPTIONAL and is replaced by phone_number_visibility only when
        // base infos are available.
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) phoneFieldVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value!!.phone_number_visibility
        view_tv_phonenumber_field.initField(uiParams, phoneFieldVisibility)
        view_tv_phonenumber_field.setLabel(Languages.getShopPhoneNumber())
        view_tv_phonenumber_field.setInputType(InputType.TYPE_CLASS_PHONE)
        view_tv_phonenumber_field.editTextContainer.textWatcherQueue.add(mTextWatcher)

    }

    // Each binding happens only when the view model exposes a non-null value. If mOrderLiveData or
    // mShippingUserForm is missing, the lateinit field stays unset and the first keystroke throws
    // UninitializedPropertyAccessException.
    fun initData()
    {
        // On va initier les différentes variables.
        if (mViewModel?.mOrderLiveData!=null) {
            mOrderLiveData = mViewModel?.mOrderLiveData!!
            // Seeding the form phone from the order means the delayed update only flags the order
            // once the typed phone actually differs.
            mPhoneNumberForm = mOrderLiveData.value?.phone
        }

        if (mViewModel?.mShippingUserForm!=null)
            mUserFormDataLiveData = mViewModel?.mShippingUserForm!!

        if (mViewModel?.getSignupLiveData()!=null)
            mSignupData = mViewModel?.getSignupLiveData()
    }

    // Only onTextChanged does work; the before and after callbacks are empty.
    fun onTextWatch():TextWatcher
    {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            /**
             * When the shipping form LiveData is still empty, a default address from
             * FastCheckoutViewModel is filled instead, which requires mViewModel to be that type.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Signale que le formulaire est en cours d'édition.
                mViewModel?.changeEditingFormState(true)

                // Il va falloir qu'on prenne en compte les différents changements en ce qui concerne cette partie.
                val currentUserFormData = if(mUserFormDataLiveData.value!=null) mUserFormDataLiveData.value else (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()

                // Mise à jour des différents champs.

                // Nom et prénom
                currentUserFormData!!.firstName = view_tv_firstname_field.fieldData
                // Both names are copied on every keystroke, even when only the email or phone
                // changed.
                currentUserFormData!!.lastName = view_tv_lastname_field.fieldData

                // Signup data à mettre à jour également.
                val signupData = if(mSignupData!=null) mSignupData!!.value else null
                // Email is copied only when the field is visible, signup data exists and the value
                // differs, so an unchanged email never re-notifies signup observers.
                // updateToServer is set to false when it does change.
                if( view_tv_email_field.visibility == VISIBLE && signupData!=null && !signupData!!.email.equals(view_tv_email_field.fieldData)) {
                    signupData!!.updateToServer = false
                    signupData.email = view_tv_email_field.fieldData
                    // Reassigning the same mutated object is what triggers LiveData observers.
                    mSignupData?.value = signupData
                }

                // Numéro de téléphone
                mPhoneNumberForm = view_tv_phonenumber_field.fieldData

                // Always delayed, so each keystroke restarts the debounce timer.
                updateServerData(true , currentUserFormData!!)
            }
        }
    }

    // Permet de mettre à jour le server avec les données quand ils sont modifiés.
    fun updateServerData(withDelay:Boolean, currentUserFormData:GBCustomerAddress)
    {
        //On va cancel le thread précédent si existant.
        mUpdateDelayHandler.removeCallbacksAndMessages(null)

        // The editing flag set in onTextChanged is reset here synchronously, before the delayed
        // server update has run.
        mViewModel?.changeEditingFormState(false)

        // The address is published at once, so observers see it without waiting for the delay.
        // LiveData.setValue must be called on the main thread.
        mUserFormDataLiveData.value = currentUserFormData

        // Without delay only the shipping address is sent, read back from the LiveData, and the
        // phone is not compared or pushed to the order.
        if (withDelay) {

            val updateRunnable = object : Runnable {
                override fun run() {
                    // Mise à jour du server.
                    if (mOrderLiveData.value?.phone!= mPhoneNumberForm)
                    {
                        // The order is flagged for a server update, and its value is reassigned to
                        // the same object so observers are notified of the change.
                        mOrderLiveData.value?.toUpdateOnServer = true
                        mOrderLiveData.value?.phone = mPhoneNumberForm
                        mOrderLiveData.value = mOrderLiveData.value
                    }
                    // Sends the address captured by the keystroke that scheduled this runnable,
                    // which is the latest one because earlier runnables were removed.
                    mViewModel?.updateShippingAddress(currentUserFormData)
                }
            }

            // Example: keystrokes at 0, 300 and 600 ms each clear the previous runnable, so only
            // the one posted at 600 ms runs, at 1600 ms.
            mUpdateDelayHandler.postDelayed(updateRunnable, TIME_TO_UPDATE)
        }
        else
            mViewModel?.updateShippingAddress(mUserFormDataLiveData.value)
    }

    // fieldId -1 checks all fields in the order first name, last name, email, phone and returns
    // the first one not ready. A specific id checks only that field, and null means no error.
    fun getFieldViewWithError(fieldId:Int = -1):View?
    {
        if ((fieldId==R.id.view_tv_firstname_field || fieldId==-1) && !view_tv_firstname_field.isFieldReadyToBeSent())
            return view_tv_firstname_field
        if ((fieldId==R.id.view_tv_lastname_field || fieldId==-1) && !view_tv_lastname_field.isFieldReadyToBeSent())
            return view_tv_lastname_field
        if ((fieldId==R.id.view_tv_email_field || fieldId==-1) && !view_tv_email_field.isFieldReadyToBeSent())
            return view_tv_email_field
        if ((fieldId==R.id.view_tv_phonenumber_field || fieldId==-1) && !view_tv_phonenumber_field.isFieldReadyToBeSent())
            return view_tv_phonenumber_field
        return null
    }

    // Uses the same order and rules as getFieldViewWithError but animates at most one error, on
    // the first failing field, then returns.
    fun displayFieldError(fieldId:Int = -1)
    {
        if ((fieldId==R.id.view_tv_firstname_field || fieldId==-1) && !view_tv_firstname_field.isFieldReadyToBeSent())
        {
            view_tv_firstname_field.animateFieldError(Languages.getShopErrorFirstnameRequired())
            return
        }
        if ((fieldId==R.id.view_tv_lastname_field || fieldId==-1) && !view_tv_lastname_field.isFieldReadyToBeSent())
        {
            view_tv_lastname_field.animateFieldError(Languages.getShopErrorLastnameRequired())
            return
        }
        if ((fieldId==R.id.view_tv_email_field|| fieldId==-1) && !view_tv_email_field.isFieldReadyToBeSent())
        {
            view_tv_email_field.animateFieldError(Languages.getShopErrorEmailRequired())
            return
        }
        if ((fieldId==R.id.view_tv_phonenumber_field || fieldId==-1) && !view_tv_phonenumber_field.isFieldReadyToBeSent())
        {
            view_tv_phonenumber_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
    }

    companion object
    {
        // Debounce delay in milliseconds between the last keystroke and the order and address
        // update.
        private const val TIME_TO_UPDATE = 1000L
    }
}
