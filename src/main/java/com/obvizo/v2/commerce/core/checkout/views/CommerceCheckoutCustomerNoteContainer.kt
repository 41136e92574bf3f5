/*
 * Shows a titled, multi-line customer note field for one checkout section and writes what the user
 * types into the order held by the section's view model. initUI must run first: it binds the view
 * model, styles the view, configures the field and loads any stored note. Edits reach
 * updateOrderCustomerNoteOnServer, which debounces them on one Handler before calling updateOrder.
 * The two error methods let the checkout flow find and flag the field.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutCustomerNoteContainer : CommerceCheckoutBaseView {

    val TAG = "CommerceCheckoutCustomerNoteContainer"

	val mNoteTextWatcher: TextWatcher
	val mUpdateOrderDelayHandler: Handler

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	/**
	 * Runs after the superclass constructor for every constructor, so the inflated children exist
	 * before initUI looks them up.
	 */
	init {
		LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
		mNoteTextWatcher = onNoteTextWatcher()
		// Bound to the looper of the thread that builds the view, so delayed updates run on that
		// thread.
		mUpdateOrderDelayHandler = Handler()
	}

	/**
	 * Field visibility and the stored note are read once from the live data values current at this
	 * call; later changes to them are not observed here.
	 */
	fun initUI(uiParams: CommerceCheckoutCustomerNoteContainer.UIParams) {
		super.initUI(uiParams.sectionId)

		setBackgroundColor(UiUtils.addOpacity(
				DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
				DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
			)
		)

		findViewById<GBTextView>(CommerceR.id.tv_customer_note_title).setGBSettingsFont(uiParams.titleFont)
		findViewById<GBTextView>(CommerceR.id.tv_customer_note_title).text = uiParams.titleText

		val uiParameters = GBAbsField.UIParams()
		uiParameters.mFieldBorderColor = uiParams.borderColor
		uiParameters.mLabelColor = uiParams.borderColor
		uiParameters.mFieldTextFont = uiParams.textFont

		// Falls back to a fixed English placeholder when Utils.isStringNonNull rejects the
		// configured text.
		var placeholderText = uiParams.placeHolderText
		if (!Utils.isStringNonNull(placeholderText))
			placeholderText = "Enter your message"

		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).initField(uiParameters,
			mViewModel?.mCommerceBaseInfosLiveData?.value?.customer_note_visibility)
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).setLabel(placeholderText)
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).setInputType(8289)
		(findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field)).editText.setSingleLine(false);
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION)
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.editText.maxLines = 4

		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.setMaxLength(200)
		// From here on, every text change is pushed to the order through a debounced update.
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.textWatcherQueue.add(onNoteTextWatcher())
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.enableNestedScroll()
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.setLeftMargin(0)
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.setRightMargin(0)
		findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.backgroundView
				.setPadding(0,
						findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.backgroundView.paddingTop,
						0,
						findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).editTextContainer.backgroundView.paddingBottom)


		// Load stored data
		val note = mViewModel?.mOrderLiveData?.value?.customerNote
		if (Utils.isStringNonNull(note))
			findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).setText(note)
	}

	private fun onNoteTextWatcher(): TextWatcher {
		return object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			/**
			 * Marks the form as being edited, then hands the field's current text to a delayed
			 * update; that call resets the editing state to false at once when an order exists.
			 */
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel?.changeEditingFormState(true)
				updateOrderCustomerNoteOnServer(true, findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).fieldData)
			}
		}
	}

	/**
	 * Unchanged text makes no server call; a changed note sets toUpdateOnServer, stores the note
	 * and calls updateOrder. Example: typing "abc" quickly makes three calls, but each one removes
	 * the pending runnable, so only the one holding "abc" runs, one second after the last
	 * keystroke.
	 */
	fun updateOrderCustomerNoteOnServer(withDelay: Boolean, newCustomerNote: String?) {
        // Cancelling first drops any earlier pending update, even when this call then returns
        // early because there is no order.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        mViewModel?.mOrderLiveData?.value ?: return

        mViewModel?.changeEditingFormState(false)

		if (withDelay)
			mUpdateOrderDelayHandler.postDelayed(Runnable {
                // The order is read again when the runnable fires rather than when it was posted,
                // so a note stored in the meantime counts in the comparison.
                if (newCustomerNote != mViewModel?.mOrderLiveData?.value?.customerNote) {
					mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
					mViewModel?.mOrderLiveData?.value?.customerNote = newCustomerNote
					mViewModel?.updateOrder()
                }
            }, TIME_TO_UPDATE_MULTIPLE)
		else if (newCustomerNote != mViewModel?.mOrderLiveData?.value?.customerNote) {
			mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
			mViewModel?.mOrderLiveData?.value?.customerNote = newCustomerNote
			mViewModel?.updateOrder()
		}
	}

    /**
     * Returns the note field when the caller asks for it, or for any field with -1, and it is
     * visible but not ready to be sent; otherwise returns null.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
		if (fieldId != R.id.view_tv_customer_note_field && fieldId != -1)
			return null

		if (findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).visibility != View.VISIBLE
				|| findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).isFieldReadyToBeSent)
			return null

		return findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field)
	}

	/**
	 * Uses the same checks as getFieldViewWithError; when they pass, it animates the localized
	 * required-field error on the note field.
	 */
	fun displayFieldError(fieldId: Int = -1) {
        if (fieldId != R.id.view_tv_customer_note_field && fieldId != -1)
            return

        if (findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).visibility != View.VISIBLE
                || findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).isFieldReadyToBeSent)
            return

        findViewById<GBProfileBasicField>(CommerceR.id.view_tv_customer_note_field).animateFieldError(Languages.getShopErrorFieldRequired())
	}

	/**
	 * sectionId also selects the view model and the background colour and opacity from the design
	 * settings.
	 */
	data class UIParams (val sectionId: String,
					val titleFont: GBSettingsFont,
					val titleText: String,
					val textFont: GBSettingsFont,
					private val placeHolderColor: Int,
                    val placeHolderText: String,
					val borderColor: Int) : BaseUIParameters()

	companion object {
		/**
		 * Debounce window, in milliseconds, between the last edit and the delayed updateOrder
		 * call.
		 */
		private val TIME_TO_UPDATE_MULTIPLE: Long = 1000
	}
}
