/*
 * A card-entry widget that inflates four fields (card number, owner name, expiry, CVC), links them
 * in a focus chain, and builds a Stripe Card from their contents. It registers itself as a
 * TextWatcher on all four fields. Each edit therefore reaches afterTextChanged, which runs full
 * validation through getCardObject and passes the result, or null, to the registered listener.
 * Brand changes reported by the number field go through updateBrand, which sets the CVC length
 * filter, the CVC hint and the left brand icon. A camera scan result fills the fields through the
 * same public setters, so it fires the same watchers.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.GBListeningEditText;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class GBCardInputView extends LinearLayout implements TextWatcher {

    public GBCardInputView(final Context context) {
        super(context);
        // Every constructor ends in initView, so the child fields exist before any public method
        // runs; initView never reads attrs, so null is harmless.
        initView(null);
    }

    public GBCardInputView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public GBCardInputView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Implementations also receive null whenever the fields do not yet form a valid card.
     */
    public static interface OnCardInputListener {
        void onCardGenerated(final Card card);
    }

    private GBCardNumberEditText mCardNumberEditText;
    private GBExpiryDateEditText mExpiryDateEditText;
    private GBMatEditText mOwnerNameEditText;
    private GBListeningEditText mCvcEditText;

    private OnCardInputListener mOnCardInputListener;

    /**
     * Holds the brand name reported by the number field; this class only compares it against
     * "Unknown" and "American Express".
     */
    private String mCardBrand;

    /**
     * Starts as the number field's normal color and is replaced by setTintColor; it colors the
     * scan icon and the generic unknown-brand icon.
     */
    private int mTintColorInt;

    /**
     * The enabled flag is only stored here, without calling the superclass, so this view's own
     * enabled state and the child fields are left as they were.
     */
    private boolean mIsEnabled;

    //region == Validation ============
    public boolean validateAllFields() {
        // All four checks are computed before any error display changes, and the return value
        // combines all of them.
        boolean cardNumberIsValid = StripeUtils.INSTANCE.isValidCardNumber(mCardNumberEditText.getCardNumber());
        int[] dateFields = mExpiryDateEditText.getValidDateFields();
        // A null dateFields means the expiry text did not parse into date parts.
        boolean cardExpiryIsValid = (dateFields != null) && mExpiryDateEditText.isDateValid();
        boolean cvcIsValid = isCvcLengthValid();
        boolean ownerNameIsValid = Utils.isStringValid(mOwnerNameEditText.getText());

        // The error is switched on only for a field that is filled but invalid, so an empty field
        // is not flagged; it is never switched off here, only by the completion listeners.
        if (!mCardNumberEditText.getErrorEnabled() && !cardNumberIsValid && mCardNumberEditText.isFieldFilled()) {
            mCardNumberEditText.setErrorEnabled(true);
        }

        if (!mExpiryDateEditText.getErrorEnabled() && !cardExpiryIsValid && mExpiryDateEditText.isFieldFilled()) {
            mExpiryDateEditText.setErrorEnabled(true);
        }

        return cardNumberIsValid && cardExpiryIsValid && cvcIsValid && ownerNameIsValid;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Regaining window focus re-applies the current brand, refreshing the CVC filter, the
            // CVC hint and the brand icon.
            updateBrand(mCardBrand);
        }
    }

    public void askFocus() {
        mCardNumberEditText.askFocus();
        // The forced keyboard toggle runs 500 ms after the focus request and is skipped if the
        // input method service is unavailable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }, 500);
    }

    public void setCardNumberTextWatcher(final TextWatcher watcher) {
        // The watcher is added rather than replaced, so it runs alongside this view's own watcher,
        // and registering the same one twice makes it run twice.
        mCardNumberEditText.getEditText().addTextChangedListener(watcher);
    }

    public void setExpiryDateTextWatcher(final TextWatcher watcher) {
        mExpiryDateEditText.getEditText().addTextChangedListener(watcher);
    }

    public void setCvcNumberTextWatcher(final TextWatcher watcher) {
        mCvcEditText.getEditText().addTextChangedListener(watcher);
    }

    public void setOwnerNameTextWatcher(final TextWatcher watcher) {
        mOwnerNameEditText.getEditText().addTextChangedListener(watcher);
    }

    public void setTextWatcherOnAllFields(final TextWatcher watcher) {
        setCardNumberTextWatcher(watcher);
        setExpiryDateTextWatcher(watcher);
        setCvcNumberTextWatcher(watcher);
        setOwnerNameTextWatcher(watcher);
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        mIsEnabled = enabled;
    }

    private boolean isCvcLengthValid() {

        // The CVC is counted after trimming. Three digits pass for every brand; four pass only for
        // "American Express". So a Visa "1234" fails, and an Amex "123" passes.
        int length = mCvcEditText.getText().trim().length();
        boolean amex = TextUtils.equals("American Express", mCardBrand);
        if ((amex && length == 4) || length == 3) {
            return true;
        }

        return false;
    }
    //endregion

    //region == View initialization ===
    private void initView(final AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated into this view, and the casts below depend on the ids and types
        // declared in it.
        inflate(getContext(), R.layout.view_card_input, this);

        mCardNumberEditText = ((GBCardNumberEditText) findViewById(R.id.card_number));
        mExpiryDateEditText = ((GBExpiryDateEditText) findViewById(R.id.card_exp_date));

        mCvcEditText = ((GBListeningEditText) findViewById(R.id.card_cvc));
        mOwnerNameEditText = ((GBMatEditText) findViewById(R.id.card_owner_name));

        // The tint is read before initUIWithParams can restyle the fields, and later color changes
        // from there do not update it.
        mTintColorInt = mCardNumberEditText.getNormalColor().toInt();
        mCardNumberEditText.getRightIndicator().getImageView().setColorFilter(mTintColorInt, PorterDuff.Mode.SRC_IN);
        // The scan button on the right shows only when the device can read cards with the camera.
        mCardNumberEditText.getRightIndicator().setVisibility(CardIOActivity.canReadCardWithCamera() ? VISIBLE : GONE);
        mOwnerNameEditText.getEditText().setSingleLine(true);
        mCvcEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mCvcEditText.getEditText().setSingleLine(true);

        // Seeds the brand so the brand comparisons have a value before the first brand callback.
        mCardBrand = "Unknown";

        setupNextFocus();
        setTextWatcherOnAllFields(this);


        mCardNumberEditText.setCardBrandChangeListener(new GBCardNumberEditText.CardBrandChangeListener() {
            @Override
            public void onCardBrandChanged(String brand) {
                updateBrand(brand);
            }
        });

        mCardNumberEditText.setCardNumberCompleteListener(new GBCardNumberEditText.CardNumberCompleteListener() {
            @Override
            public void onCardNumberComplete() {
                // On completion the error is cleared and focus jumps to the owner name, matching
                // the order number, owner, expiry, CVC set in setupNextFocus.
                mCardNumberEditText.setErrorEnabled(false);
                mOwnerNameEditText.askFocus();
            }
        });

        mExpiryDateEditText.setExpiryDateEditListener(new GBExpiryDateEditText.ExpiryDateEditListener() {
            @Override
            public void onExpiryDateComplete() {
                mExpiryDateEditText.setErrorEnabled(false);
                mCvcEditText.askFocus();
            }
        });

        mCvcEditText.setAfterTextChangedListener(new GBListeningEditText.AfterTextChangedListener() {
            @Override
            public void onTextChanged(final String newText) {
                // Once the CVC reaches the brand's maximum length, the same brand is re-applied,
                // which resets the CVC filter and hint and redraws the icon.
                if (StripeUtils.INSTANCE.isCvcMaximalLength(mCardBrand, newText)) {
                    updateBrand(mCardBrand);
                }
            }
        });

        mCardNumberEditText.updateLengthFilter();
        // Starts the view with a three-digit CVC filter, the default hint and the tinted generic
        // icon.
        updateBrand("Unknown");

        setEnabled(true);

        mCardNumberEditText.setHint(Languages.getShopCardNumber());
        mExpiryDateEditText.setHint(Languages.getShopCardExpiry());
        mCvcEditText.setHint(Languages.getShopCardCVC());
        // The CVC hint set here is replaced with "CVV" whenever updateCvc sees "American Express".
        mOwnerNameEditText.setHint(Languages.getShopCardOwnerName());
    }

    private void setupNextFocus() {
        mCardNumberEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mOwnerNameEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mExpiryDateEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The CVC field is last in the chain, so it gets the done action instead of next.
        mCvcEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The focus targets use the ids of the wrapper views returned by getId, not the ids of
        // their inner edit texts.
        mCardNumberEditText.getEditText().setNextFocusDownId(mOwnerNameEditText.getId());
        mCardNumberEditText.getEditText().setNextFocusForwardId(mOwnerNameEditText.getId());
        mOwnerNameEditText.getEditText().setNextFocusDownId(mExpiryDateEditText.getId());
        mOwnerNameEditText.getEditText().setNextFocusForwardId(mExpiryDateEditText.getId());
        mExpiryDateEditText.getEditText().setNextFocusDownId(mCvcEditText.getId());
        mExpiryDateEditText.getEditText().setNextFocusForwardId(mCvcEditText.getId());
    }

    private void updateBrand(String brand) {
        mCardBrand = brand;
        updateCvc(mCardBrand);

        // The icon is tinted only for "Unknown"; updateDrawable receives that flag.
        boolean isUnknown = "Unknown".equals(mCardBrand);
        updateDrawable(mCardBrand, isUnknown);
    }

    private void updateCvc(String brand) {

        if ("American Express".equals(brand)) {
            // setFilters replaces any filters the CVC edit text already had with this single
            // length limit.
            mCvcEditText.getEditText().setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(4)
            });
            mCvcEditText.setHint("CVV");
        } else {
            mCvcEditText.getEditText().setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(3)
            });
            mCvcEditText.setHint(Languages.getShopCardCVC());
        }
    }

    // The generic icon of an unknown brand is tinted, known brand icons keep their own colors
    private void updateDrawable(final String brand, final boolean tinted) {
        // If no icon exists for the brand, the previous icon stays in place.
        Drawable icon = StripeUtils.INSTANCE.getSvgBrandIcon(brand);
        if (icon == null) {
            return;
        }

        // For "Unknown" a recolored copy in mTintColorInt is shown; a known brand's icon keeps its
        // own colors.
        Drawable brandIcon = tinted ? UiUtils.createColoredDrawable(icon, mTintColorInt) : icon;
        mCardNumberEditText.getLeftIndicator().setIcon(brandIcon);
    }
    //endregion

    //region == UI ====================
    private void setGBSettingsFont(final GBSettingsFont font) {

        // A null font leaves every field's font as it was.
        if (font != null) {
            mCardNumberEditText.setSettingsFont(font);
            mExpiryDateEditText.setSettingsFont(font);
            mCvcEditText.setSettingsFont(font);
            mOwnerNameEditText.setSettingsFont(font);
        }
    }

    public void initUIWithParams(final GBEditText.UIParams UIParams) {
        setGBSettingsFont(UIParams.mFieldTextFont);

        // Colors are applied only with a font, because the fill color is taken from the font
        // color; the border color becomes the normal state color.
        if (UIParams.mFieldTextFont != null) {
            setStateColors(UIParams.mFieldBorderColor, UIParams.mFieldTextFont.getColor());
        }
    }

    private void setStateColors(int normalColor, int fillColor) {

        GBUIColor normalUIColor = new GBUIColor(normalColor);
        GBUIColor fillUIColor = new GBUIColor(fillColor);
        mCardNumberEditText.setColors(normalUIColor, fillUIColor);
        mOwnerNameEditText.setColors(normalUIColor, fillUIColor);
        mExpiryDateEditText.setColors(normalUIColor, fillUIColor);
        mCvcEditText.setColors(normalUIColor, fillUIColor);
    }

    public void setTintColor(final int color) {
        mTintColorInt = color;
        // Recolors the scan icon, then re-tints the brand icon, which only changes the display
        // while the brand is "Unknown".
        mCardNumberEditText.getRightIndicator().getImageView().setColorFilter(mTintColorInt);

        boolean isUnknown = "Unknown".equals(mCardBrand);
        updateDrawable(mCardBrand, isUnknown);
    }
    //endregion

    //region == Actions ===============

    public Card getCardObject() {
        // Validation can switch on error displays as a side effect, so calling this on each
        // keystroke, as afterTextChanged does, flags fields that are filled but invalid.
        if (!validateAllFields()) {
            return null;
        }
        final int[] dateFields = mExpiryDateEditText.getValidDateFields();
        // Only a two-element array is accepted; its entries are passed in order as the two date
        // arguments.
        if (dateFields == null || dateFields.length != 2) {
            return null;
        }

        // The CVC is trimmed before use, but the owner name is passed as typed.
        return StripeUtils.INSTANCE.createCardObjectIfValid(
                mCardNumberEditText.getCardNumber(),
                dateFields[0],
                dateFields[1],
                mCvcEditText.getText().trim(),
                mOwnerNameEditText.getText()
        );
    }

    public void setCardNumber(String cardNumber) {
        // Setting text fires this view's watcher, so each setter below can call the listener.
        mCardNumberEditText.setText(cardNumber);
    }

    public void setCardOwnersName(String name) {
        mOwnerNameEditText.setText(name);
    }

    public void setCardCVC(String CVC) {
        mCvcEditText.setText(CVC);
    }

    public void setCardExpiry(int month, int year) {
        // The integers are turned into a date string and go through the expiry field's own parsing
        // like typed input.
        String expiryDateString = StripeUtils.INSTANCE.createDateStringFromIntegerInput(month, year);
        mExpiryDateEditText.setText(expiryDateString);
    }

    public void setScanButtonListener(final OnClickListener listener) {
        mCardNumberEditText.getRightIndicator().setOnClickListener(listener);
    }

    public void setOnCardInputListener(final OnCardInputListener listener) {
        mOnCardInputListener = listener;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Without a listener nothing is validated, so typing alone never turns on errors.
        if (mOnCardInputListener != null) {
            mOnCardInputListener.onCardGenerated(getCardObject());
        }
    }

    public void fillCreditCardFromScan(final CreditCard creditCard) {
        if (creditCard == null) {
            return;
        }

        // The number is set without any check, while the expiry is set only when the scan marks it
        // valid, and the CVC and name only when they are non-empty. Each field set fires
        // afterTextChanged, so the listener is called once per filled field.
        setCardNumber(creditCard.cardNumber);
        if (creditCard.isExpiryValid()) {
            setCardExpiry(creditCard.expiryMonth, creditCard.expiryYear);
        }

        if (Utils.isStringValid(creditCard.cvv)) {
            setCardCVC(creditCard.cvv);
        }

        if (Utils.isStringValid(creditCard.cardholderName)) {
            setCardOwnersName(creditCard.cardholderName);
        }
    }
    //endregion
}
