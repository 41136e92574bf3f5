/*
 * Shows the company and VAT number inputs of the fast checkout form, keeps them in step with an
 * order, and pushes user edits to the order live data shared through the view model. initUI must
 * run after construction: it takes the view model's order live data and styles both fields from
 * the section's checkout design settings. updateOrder fills the visible fields and stores the
 * order, and the two text watchers copy focused edits into it and call updateOrderOnServer, which
 * debounces the push through a handler. The error helpers find or highlight the first visible
 * field that is not ready to be sent.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.MutableLiveData
import bpm.sushibox.GBCommerceModule.R
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import kotlinx.android.synthetic.main.commerce_fast_checkout_mandatory_form_layout.view.*

open class CommerceFastCheckoutMandatoryFormView : CommerceFastCheckoutBaseView {

    // Order that edits are written into; while it is null the watchers only flag editing and push
    // nothing.
    open var mCurrentOrder: GBOrder? = null

    val mVatTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher

    companion object {

        /**
         * Debounce delay in milliseconds between the last edit and the push of the order.
         */
        val TIME_TO_UPDATE_MULTIPLE: Long = 1000L
    }

    // Set by initUI only when the view model exposes order live data; updateOrderOnServer reads
    // it, so that must happen first or the lateinit read throws.
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>

    // The no-argument Handler binds to the looper of the thread that builds the view, so the
    // debounced push runs there.
    val mUpdateOrderDelayHandler : Handler

    // All three constructors do the same work, because the watchers and the handler are vals that
    // every constructor must assign.
    constructor(context: Context) : super(context) {

        val layoutInflater = LayoutInflater.from(this.context)
        layoutInflater.inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        val layoutInflater = LayoutInflater.from(this.context)
        layoutInflater.inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        val layoutInflater = LayoutInflater.from(this.context)
        layoutInflater.inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    override fun initUI(sectionId : String?) {

        super.initUI(sectionId)

        if (mViewModel?.mOrderLiveData != null)
            mOrderLiveData = mViewModel?.mOrderLiveData!!

        setPadding(0, 0, 0, 0)

        val params = GBAbsField.UIParams()

        val gbsettingsSectionsDesignCheckoutInfosSubtitlefont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val gbsettingsSectionsDesignCheckoutInfosTextfont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        // The field background is transparent, the label and border take the text font colour, and
        // the field text uses the subtitle font.
        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = gbsettingsSectionsDesignCheckoutInfosSubtitlefont
        params.mLabelColor = gbsettingsSectionsDesignCheckoutInfosTextfont.color
        params.mFieldBorderColor = gbsettingsSectionsDesignCheckoutInfosTextfont.color

        initCompanyField(params)
        initVatField(params)
    }

    private fun initCompanyField(uiParamsField: GBAbsField.UIParams) {

        // The base infos value is read with !!, so it must already be loaded when initUI runs.
        view_tv_company_mandatory_field.visibility = GONE
        view_tv_company_mandatory_field.initField(uiParamsField, mViewModel?.mCommerceBaseInfosLiveData?.value!!.company_visibility)
        view_tv_company_mandatory_field.setLabel(Languages.getShopCompany())
        view_tv_company_mandatory_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_company_mandatory_field.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)

        // Zeroes only the left and right padding of the field background and keeps its top and
        // bottom padding.
        view_tv_company_mandatory_field.editTextContainer.backgroundView.setPadding(0,
                view_tv_company_mandatory_field.editTextContainer.backgroundView.paddingTop,
                0,
                view_tv_company_mandatory_field.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initVatField(uiParamsField: GBAbsField.UIParams) {

        // Falls back to OPTIONAL when base infos are not loaded yet.
        val visibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility
        else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        view_tv_vat_number_mandatory_field.initField(uiParamsField, visibility)
        view_tv_vat_number_mandatory_field.setLabel(Languages.getShopVatNumber())
        // Assigning the array replaces any filters already set and caps the VAT number at 50
        // characters.
        view_tv_vat_number_mandatory_field.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        view_tv_vat_number_mandatory_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_vat_number_mandatory_field.editTextContainer.textWatcherQueue.add(mVatTextWatcher)

        view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.setPadding(0,
                view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.paddingTop,
                0,
                view_tv_vat_number_mandatory_field.editTextContainer.backgroundView.paddingBottom)
    }

    // Only visible fields are touched: valid text is written in, and invalid or empty text clears
    // the field. A null order clears mCurrentOrder and leaves the fields unchanged.
    fun updateOrder(order: GBOrder?) {

        if (order != null) {

            if (Utils.isStringValid(order.company)
                    && view_tv_company_mandatory_field.visibility == View.VISIBLE)
                view_tv_company_mandatory_field.setText(order.company)
            else if (!Utils.isStringValid(order.company)
                    && view_tv_company_mandatory_field.visibility == View.VISIBLE)
                view_tv_company_mandatory_field.editTextContainer.clearText()

            if (Utils.isStringValid(order.vatNumber)
                    && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE) {

                view_tv_vat_number_mandatory_field.setText(order.vatNumber)

                mCurrentOrder = order
                // The order is stored before returning, so every non-null order ends up in
                // mCurrentOrder, as on the fall-through path.
                return
            } else if (!Utils.isStringValid(order.vatNumber)
                    && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE)
                view_tv_vat_number_mandatory_field.editTextContainer.clearText()
        }

        mCurrentOrder = order
    }

    private fun onVatTextWatch(): TextWatcher = object: TextWatcher {
        override fun afterTextChanged(p0: Editable?) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            // Only a focused field counts, so setText on an unfocused field, as in updateOrder,
            // neither marks the form as edited nor pushes the order.
            if (view_tv_vat_number_mandatory_field.hasFocus()) {
                mViewModel?.changeEditingFormState(true)
                if (mCurrentOrder == null)
                    return

                // The order is changed in place, and a push is scheduled only when the text
                // differs; if vatNumber already equals fieldData, nothing is sent.
                if (mCurrentOrder!!.vatNumber != view_tv_vat_number_mandatory_field.fieldData) {

                    mCurrentOrder!!.vatNumber = view_tv_vat_number_mandatory_field.fieldData
                    updateOrderOnServer(true)
                }
            }
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }
    }

    private fun onCompanyTextWatch(): TextWatcher = object: TextWatcher {
        override fun afterTextChanged(p0: Editable?) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            // Same flow as the VAT watcher, applied to order.company.
            if (view_tv_company_mandatory_field.hasFocus()) {
                mViewModel?.changeEditingFormState(true)
                if (mCurrentOrder == null)
                    return

                if (mCurrentOrder!!.company != view_tv_company_mandatory_field.fieldData) {

                    mCurrentOrder!!.company = view_tv_company_mandatory_field.fieldData
                    updateOrderOnServer(true)
                }
            }
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }
    }

    // Any call first cancels a pending debounced push, so an immediate push replaces one still
    // waiting. Nothing is sent while this view is not VISIBLE, and the editing state is reset to
    // false before sending.
    open fun updateOrderOnServer(withDelay: Boolean) {

        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        if (visibility != VISIBLE)
            return
        mViewModel?.changeEditingFormState(false)

        if (withDelay) {
            // Debounced: only the last edit within the delay pushes the order
            val updateRunnable: Runnable = object : Runnable {
                override fun run() {

                    // Checked again when the runnable runs, because visibility can change during
                    // the delay; the push is skipped only when both fields are hidden.
                    if (view_tv_company_mandatory_field.visibility != VISIBLE
                            && view_tv_vat_number_mandatory_field.visibility != VISIBLE)
                        return

                    mCurrentOrder?.toUpdateOnServer = true
                    mOrderLiveData.value = mCurrentOrder
                }
            }

            // Example: edits at 0 ms and 400 ms cancel the first runnable, so the order is pushed
            // once, at about 1400 ms.
            mUpdateOrderDelayHandler.postDelayed(updateRunnable, TIME_TO_UPDATE_MULTIPLE)
        } else {

            mCurrentOrder?.toUpdateOnServer = true
            // postValue hands the value over asynchronously and may be called from any thread,
            // while the delayed path sets the value directly on the handler's looper.
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

    // -1 checks both fields, and a field id limits the check to that field. Company is checked
    // before VAT, so when both are incomplete the company view is returned; null means no visible
    // field is incomplete.
    fun getFieldViewWithError(fieldId : Int = -1): View? {

        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1)
                && view_tv_company_mandatory_field.visibility == VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent)
            return view_tv_company_mandatory_field
        if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1)
                && view_tv_vat_number_mandatory_field.visibility == VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent)
            return view_tv_vat_number_mandatory_field
        return null
    }

    // Uses the same order and conditions as getFieldViewWithError, so each call animates the
    // required-field error on at most one field.
    fun displayFieldError(fieldId : Int = -1) {

        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1)
                && view_tv_company_mandatory_field.visibility == VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent) {
            view_tv_company_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1)
                && view_tv_vat_number_mandatory_field.visibility == VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent)
            view_tv_vat_number_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
    }
}
