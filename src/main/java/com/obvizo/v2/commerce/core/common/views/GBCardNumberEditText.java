package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.stripe.android.CardUtils;
import com.stripe.android.model.CardBrand;

/**
 * Card number field of the card form. The number is grouped with spaces as its brand writes it,
 * its length is limited to the brand's length, and listeners are told when the brand changes and
 * when a complete valid number has been typed. The left indicator shows the brand icon (set by
 * the card form), the right one the card scan button.
 */
public class GBCardNumberEditText extends GBMatEditText {

    public interface CardBrandChangeListener {
        /**
         * @param brand display name of the new brand, "Unknown" while no brand matches
         */
        void onCardBrandChanged(String brand);
    }

    public interface CardNumberCompleteListener {
        void onCardNumberComplete();
    }

    private CardBrandChangeListener mCardBrandChangeListener;
    private CardNumberCompleteListener mCardNumberCompleteListener;
    /**
     * The brand starts as Unknown, so the change listener fires only once a number matches a
     * brand, and typing a number with no known brand never fires it.
     */
    private CardBrand mCardBrand = CardBrand.Unknown;
    // Same idle colour as GBMatEditText uses until setColors is called.
    private GBUIColor mNormalColor = new GBUIColor(0xFF9E9E9E);
    private boolean mErrorEnabled = false;
    // Set while the watcher rewrites the text, so that rewrite is not handled as typing.
    private boolean mIsFormatting = false;

    public GBCardNumberEditText(Context context) {
        super(context);
        initView();
    }

    public GBCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GBCardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Only digits come from the keyboard; the watcher inserts the spaces.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getEditText().setSingleLine(true);
        getRightIndicator().setIcon(DataManager.getVectorDrawableFromResource(R.drawable.ic_card_scan));

        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mIsFormatting) {
                    onNumberEdited(s);
                }
            }
        });
    }

    private void onNumberEdited(Editable editable) {
        // The spaces are removed first, so brand detection and the length check see only the
        // digits.
        String number = editable.toString().replace(" ", "");

        CardBrand brand = CardBrand.Companion.fromCardNumber(number);
        // The length limit and the listener depend on the brand, so they change only when the
        // brand changes, not on every keystroke.
        if (brand != mCardBrand) {
            mCardBrand = brand;
            updateLengthFilter();
            if (mCardBrandChangeListener != null) {
                mCardBrandChangeListener.onCardBrandChanged(brand.getDisplayName());
            }
        }

        // E.g. "4242424242" becomes "4242 4242 42"; the cursor goes to the end of the number.
        String formatted = brand.formatNumber(number);
        if (!formatted.equals(editable.toString())) {
            mIsFormatting = true;
            // The replace calls the watcher again at once; mIsFormatting makes that nested call do
            // nothing.
            editable.replace(0, editable.length(), formatted);
            mIsFormatting = false;
        }

        // The listener fires on every edit that leaves a number at its brand's full length that
        // also passes the checksum, not only on the first one.
        if (number.length() == brand.getMaxLengthForCardNumber(number) && CardUtils.isValidCardNumber(number)
                && mCardNumberCompleteListener != null) {
            mCardNumberCompleteListener.onCardNumberComplete();
        }
    }

    /**
     * Limits the text to the longest number of the current brand, spaces included.
     */
    public void updateLengthFilter() {
        // The spaces count toward the limit, e.g. a 16-digit number in groups of four allows 19
        // characters.
        getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(mCardBrand.getMaxLengthWithSpacesForCardNumber(getCardNumber()))
        });
    }

    /**
     * The typed number without its spaces.
     */
    public String getCardNumber() {
        return getEditText().getText().toString().replace(" ", "");
    }

    public boolean isFieldFilled() {
        return getCardNumber().length() > 0;
    }

    public boolean getErrorEnabled() {
        return mErrorEnabled;
    }

    /**
     * An enabled error shows the invalid card message on the field.
     */
    public void setErrorEnabled(boolean errorEnabled) {
        mErrorEnabled = errorEnabled;
        getEditText().setError(errorEnabled ? Languages.getShopErrorCardInvalid() : null);
    }

    /**
     * The colour of the field while it is not focused.
     */
    public GBUIColor getNormalColor() {
        return mNormalColor;
    }

    @Override
    public void setColors(GBUIColor normalColor, GBUIColor fillColor) {
        // The colour is stored here because getNormalColor returns this copy.
        mNormalColor = normalColor;
        super.setColors(normalColor, fillColor);
    }

    public void setCardBrandChangeListener(CardBrandChangeListener cardBrandChangeListener) {
        mCardBrandChangeListener = cardBrandChangeListener;
    }

    public void setCardNumberCompleteListener(CardNumberCompleteListener cardNumberCompleteListener) {
        mCardNumberCompleteListener = cardNumberCompleteListener;
    }
}
