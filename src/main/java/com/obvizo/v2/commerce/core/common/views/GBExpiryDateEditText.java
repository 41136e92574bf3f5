package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.Calendar;

/**
 * Card expiry date field of the card form, typed as "MM/YY": the slash is added after the month,
 * and the listener is told once a complete date that has not passed is typed.
 */
public class GBExpiryDateEditText extends GBMatEditText {

    public interface ExpiryDateEditListener {
        void onExpiryDateComplete();
    }

    // "MM/YY"
    private static final int DATE_LENGTH = 5;

    private ExpiryDateEditListener mExpiryDateEditListener;
    private boolean mErrorEnabled = false;
    // Set while the watcher rewrites the text, so that rewrite is not handled as typing.
    private boolean mIsFormatting = false;

    public GBExpiryDateEditText(Context context) {
        super(context);
        initView();
    }

    public GBExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GBExpiryDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        getEditText().setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        getEditText().setSingleLine(true);
        // The limit includes the slash, so at most four digits fit.
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(DATE_LENGTH)});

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
                    onDateEdited(s);
                }
            }
        });
    }

    private void onDateEdited(Editable editable) {
        // Only the digits are kept and the slash is put back after the month, e.g. "0327" and
        // "03/27" both give "03/27", "1" stays "1", "12" stays "12".
        String digits = editable.toString().replaceAll("[^0-9]", "");
        // Extra digits are cut off, e.g. a pasted "032027" ends as "03/20".
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // The slash is added only once a third digit is present, so deleting back from "03/2"
        // gives "03", not "03/".
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(editable.toString())) {
            mIsFormatting = true;
            editable.replace(0, editable.length(), formatted);
            mIsFormatting = false;
        }

        // The listener fires on every edit that leaves a complete date that has not passed, not
        // only on the first one.
        if (formatted.length() == DATE_LENGTH && isDateValid() && mExpiryDateEditListener != null) {
            mExpiryDateEditListener.onExpiryDateComplete();
        }
    }

    /**
     * The month (1 to 12) and the four-digit year of the typed date, or null while the text is not
     * a complete "MM/YY" date; e.g. "03/27" gives {3, 2027}.
     */
    public int[] getValidDateFields() {
        String text = getEditText().getText().toString();
        // Both parts need exactly two digits, so a partly typed date such as "3/27" gives null.
        if (!text.matches("\\d{2}/\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        // Months "00" and "13" to "99" are rejected.
        if (month < 1 || month > 12) {
            return null;
        }
        // The year always falls between 2000 and 2099, e.g. "99" gives 2099.
        int year = 2000 + Integer.parseInt(text.substring(3, 5));
        return new int[]{month, year};
    }

    /**
     * Whether the typed date is complete and its month has not ended yet.
     */
    public boolean isDateValid() {
        int[] dateFields = getValidDateFields();
        if (dateFields == null) {
            return false;
        }
        // The date is compared with the device's local calendar.
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. The current month still counts as valid,
        // e.g. in March 2027 "03/27" passes and "02/27" fails.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return dateFields[1] > currentYear || (dateFields[1] == currentYear && dateFields[0] >= currentMonth);
    }

    public boolean isFieldFilled() {
        // Any text counts as filled, even a partly typed date.
        return getEditText().getText().length() > 0;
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

    public void setExpiryDateEditListener(ExpiryDateEditListener expiryDateEditListener) {
        mExpiryDateEditListener = expiryDateEditListener;
    }
}
