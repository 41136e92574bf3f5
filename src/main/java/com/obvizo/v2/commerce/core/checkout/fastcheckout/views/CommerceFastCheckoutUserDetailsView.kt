/*
 * Shows the buyer's name, email and phone from the order LiveData, plus editable first name, last
 * name and phone fields for the fast checkout. initUI must run first: it takes the order LiveData
 * from the view model, styles the fields and fills the summary texts. Each keystroke in a focused
 * field goes through one shared TextWatcher, which copies that field's value into the current
 * order and calls updateOrderOnServer. That method pushes the order at once and, after 1000 ms
 * with no further edits, sets its toUpdateOnServer flag. getFieldViewWithError and
 * displayFieldError check the same three fields for values that are not ready to be sent.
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

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_fast_checkout_user_details_view.view.*

class CommerceFastCheckoutUserDetailsView : CommerceFastCheckoutBaseView {

    // One watcher instance is shared by all three fields, so it works out which field changed from
    // focus rather than from its arguments.
    val mTextWatcher : TextWatcher

    // Assigned only in initUI, and only when the view model exposes an order LiveData; every other
    // method reads it, so none may run before initUI.
    lateinit var mOrderLiveData : MutableLiveData<GBOrder>
    // Created with the no-argument Handler, bound to the constructing thread's Looper; it holds
    // the single pending debounced update.
    val mUpdateOrderDelayHandler : Handler

    constructor(context: Context) : super(context){
        // attachToRoot is true, so the layout's children become children of this view and the
        // synthetic view_tv_* accessors resolve against it.
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_view,this,true)
        mTextWatcher = onTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_view,this,true)
        mTextWatcher = onTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_view,this,true)
        mTextWatcher = onTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // The cast assumes the view model is a FastCheckoutViewModel; otherwise it throws
        // ClassCastException.
        if (mViewModel?.mOrderLiveData != null) {
            mOrderLiveData = (mViewModel as FastCheckoutViewModel)
                .mOrderLiveData
                ?: throw NullPointerException()
        }

        val fontTextTitleDefault = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val fontFieldDefaultText = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // One UIParams is shared by the three fields: transparent background, the subtitle font
        // for field text, and the text font's colour for label and border.
        val uiParamsField = GBAbsField.UIParams().apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = fontTextTitleDefault
            mLabelColor = fontFieldDefaultText.color
            mFieldBorderColor = fontFieldDefaultText.color
        }

        //Information name
        view_tv_user_name.setGBSettingsFont(fontTextTitleDefault)
        view_tv_user_email.setGBSettingsFont(fontTextTitleDefault)
        view_tv_user_phone_number.setGBSettingsFont(fontTextTitleDefault)
        //First name / Last name fields
        initNameFields(uiParamsField)
        //Phone number field
        initPhoneNumberField(uiParamsField)
        //Fill the view by data
        fillViews()
    }

    private fun initNameFields(uiParamsField: GBAbsField.UIParams){
        // HIDDEN only when both names are valid; for example firstName "Ana" with lastName null
        // gives MANDATORY, so both fields are shown and required.
        val fieldVisibility = if (Utils.isStringValid(mOrderLiveData.value?.firstName) && Utils.isStringValid(mOrderLiveData.value?.lastName))
                                  GBCommerceBaseInfos.FieldVisibility.HIDDEN
                              else
                                  GBCommerceBaseInfos.FieldVisibility.MANDATORY
        //When the first or last name is missing, the name fields are shown
        if(fieldVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY){
            // Only the mandatory case sets visibility here; the hidden case leaves it as the
            // layout has it and passes HIDDEN to initField.
            view_tv_firstname_field.visibility = View.VISIBLE
            view_tv_lastname_field.visibility = View.VISIBLE
        }

        view_tv_firstname_field.initField(uiParamsField, fieldVisibility)
        view_tv_firstname_field.setLabel(Languages.getShopFirstName())
        view_tv_firstname_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT)
        // The same watcher instance is shared by all three fields; an edit writes only the
        // focused field's value into the order.
        view_tv_firstname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // Removes horizontal padding while keeping the existing top and bottom padding.
        view_tv_firstname_field.editTextContainer.backgroundView.setPadding(0,
            view_tv_firstname_field.editTextContainer.backgroundView.paddingTop,0,
            view_tv_firstname_field.editTextContainer.backgroundView.paddingBottom)

        view_tv_lastname_field.initField(uiParamsField, fieldVisibility)
        view_tv_lastname_field.setLabel(Languages.getShopLastName())
        view_tv_lastname_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT)
        view_tv_lastname_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_lastname_field.editTextContainer.backgroundView.setPadding(0,
            view_tv_lastname_field.editTextContainer.backgroundView.paddingTop,0,
            view_tv_lastname_field.editTextContainer.backgroundView.paddingBottom)

    }

    private fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams){
        // Falls back to OPTIONAL when the view model, its base-infos LiveData or that LiveData's
        // value is null.
        view_tv_phone_number_field.initField(uiParamsField, mViewModel?.mCommerceBaseInfosLiveData?.value?.phone_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
        view_tv_phone_number_field.setLabel(Languages.getShopPhoneNumber())
        view_tv_phone_number_field.setInputType(InputType.TYPE_CLASS_PHONE)
        view_tv_phone_number_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_phone_number_field.editTextContainer.backgroundView.setPadding(0,
                view_tv_phone_number_field.editTextContainer.backgroundView.paddingTop,0,
                view_tv_phone_number_field.editTextContainer.backgroundView.paddingBottom)
    }

    /**
     * Fill the other views by the data
     */
    fun fillViews() {
        val userInfos = mOrderLiveData.value
        // Both names empty give " ", which hides the line; "Ana" with "" gives "Ana " and is
        // shown.
        val fullName = "${userInfos?.firstName} ${userInfos?.lastName}"
        if (Utils.isStringNonNull(fullName) && fullName != " ") {
            view_tv_user_name.text = fullName
        } else {
            // Views are only ever hidden here, never made visible again, so a later call with new
            // data will not bring back a gone line.
            view_tv_user_name.visibility = View.GONE
        }

        val email = userInfos?.email
        if(Utils.isStringNonNull(email)){
            view_tv_user_email.text = email
        } else {
            view_tv_user_email.visibility = View.GONE
        }

        val phone = userInfos?.phone
        if(Utils.isStringNonNull(phone)){
            view_tv_user_phone_number.text = phone
        } else {
            view_tv_user_phone_number.visibility = View.GONE
        }
    }

    //--------------------------------------
    //region --TEXTWATCH--
    private fun onTextWatch() = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            /*Nothing to do*/
        }
        override fun afterTextChanged(p0: Editable?) {
            /*Nothing to do*/
        }
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Text changes made while none of the three fields has focus do not touch the order.
            if (view_tv_phone_number_field.hasFocus() ||
                view_tv_firstname_field.hasFocus() ||
                view_tv_lastname_field.hasFocus() ) { //Only react while one of the fields is being edited

                // Marks the form as being edited; updateOrderOnServer resets it to false right
                // after, provided this view is visible.
                mViewModel?.changeEditingFormState(true)

                // Stops without changes when the view model's order has no value; a null view
                // model throws.
                if((mViewModel?.mOrderLiveData ?: throw NullPointerException()).value == null) return
                val currentOrder = mOrderLiveData.value ?: throw NullPointerException()
                currentOrder.apply {

                    // Only the focused field's value is copied, so the other order fields keep
                    // their current values.
                    if (view_tv_firstname_field.hasFocus()) firstName   = view_tv_firstname_field.fieldData
                    if (view_tv_lastname_field.hasFocus()) lastName    = view_tv_lastname_field.fieldData

                    if (view_tv_phone_number_field.hasFocus()) phone       = view_tv_phone_number_field.fieldData
                }

                // Always the delayed path here, so a burst of typing ends in one flagged update.
                updateOrderOnServer(true, currentOrder)
            }
        }
    }
    //endregion


    /**
     * Push the order to the live data and flag it to be updated on the server
     * @param withDelay : The update is sent `TIME_TO_UPDATE_MULTIPLE` ms after the last call
     */
    fun updateOrderOnServer(withDelay : Boolean,currentOrder: GBOrder){
        // Cancelling first restarts the 1000 ms window on every call; a keystroke at 900 ms pushes
        // the flagging to 1900 ms.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)//Cancel any pending delayed update

        //Call an update of the order in any case
        mOrderLiveData.value = currentOrder

        // When this view is not visible, the order still reaches the LiveData but is never flagged
        // for the server.
        if (visibility != View.VISIBLE) return
        mViewModel?.changeEditingFormState(false)
        if(withDelay) {
            //Called `TIME_TO_UPDATE_MULTIPLE` ms after the last EditText had been changed
            mUpdateOrderDelayHandler.postDelayed(Runnable {
                // Checked when the delay expires: if all three fields have been hidden by then,
                // the order is left unflagged.
                if ((view_tv_phone_number_field.visibility != View.VISIBLE)
                    && (view_tv_firstname_field.visibility != View.VISIBLE)
                    && (view_tv_lastname_field.visibility != View.VISIBLE)) return@Runnable

                // Setting the flag and then reassigning the same order makes observers see it with
                // toUpdateOnServer set.
                currentOrder?.toUpdateOnServer = true
                mOrderLiveData.value = currentOrder

            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            // The immediate path flags the order and uses postValue, so observers get it on a
            // later main-thread pass.
            currentOrder.toUpdateOnServer = true
            mOrderLiveData.postValue(currentOrder)
        }
    }

    /**
     * Return the view that have invalid data
     * Can specify one view
     */
    fun getFieldViewWithError(fieldId : Int = -1): View?{
        // With the default -1, fields are checked in the order first name, last name, phone, and
        // only the first failing one is returned; a specific id checks just that field.
        if((fieldId == R.id.view_tv_firstname_field || fieldId == -1 ) && !view_tv_firstname_field.isFieldReadyToBeSent){
            return view_tv_firstname_field
        }
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1 ) && !view_tv_lastname_field.isFieldReadyToBeSent) {
            return view_tv_lastname_field
        }
        if ((fieldId == R.id.view_tv_phone_number_field || fieldId == -1 ) && !view_tv_phone_number_field.isFieldReadyToBeSent) {
            return view_tv_phone_number_field
        }
        return null
    }

    // Unlike getFieldViewWithError, this animates an error on every failing field that matches,
    // not only the first.
    fun displayFieldError(fieldId : Int = -1){
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1 ) && !view_tv_firstname_field.isFieldReadyToBeSent) {
            view_tv_firstname_field.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1 ) && !view_tv_lastname_field.isFieldReadyToBeSent) {
            view_tv_lastname_field.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        if ((fieldId == R.id.view_tv_phone_number_field || fieldId == -1 ) && !view_tv_phone_number_field.isFieldReadyToBeSent) {
            view_tv_phone_number_field.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    companion object {
        /**
         * Debounce window in milliseconds between the last edit and setting toUpdateOnServer.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }
}
