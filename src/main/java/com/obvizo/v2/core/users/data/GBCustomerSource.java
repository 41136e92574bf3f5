package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * A payment card saved for the customer at the card processor (a "source"), with the card data
 * that may be shown.
 */
public class GBCustomerSource extends AbsCommerceBaseModel {

    /**
     * The shown part of a saved card: brand (e.g. "visa"), last four digits and expiry.
     */
    public static class GBSourceCard {
        private final String mBrand;
        private final String mLast4;
        private final int mExpMonth;
        private final int mExpYear;

        /**
         * A missing expiry reads as 0, and year 0 is always past, so such a card counts as
         * expired.
         */
        GBSourceCard(JSONObject json) {
            mBrand = json.optString("brand");
            mLast4 = json.optString("last4");
            mExpMonth = json.optInt("exp_month", 0);
            mExpYear = json.optInt("exp_year", 0);
        }

        public String getBrand() {
            return mBrand;
        }

        public String getLast4() {
            return mLast4;
        }

        public int getExpMonth() {
            return mExpMonth;
        }

        public int getExpYear() {
            return mExpYear;
        }

        /**
         * True once the expiry month is over.
         */
        boolean isExpired() {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0; the +1 matches exp_month, which counts from 1.
            int month = now.get(Calendar.MONTH) + 1;
            // The card stays valid through its whole expiry month: exp_month 3 of the current year
            // is expired only once month 4 begins. The device clock and time zone decide.
            return mExpYear < year || (mExpYear == year && mExpMonth < month);
        }
    }

    private final GBSourceCard mCard;

    public GBCustomerSource(JSONObject json) {
        super(json);
        // No "card" object, or one that is not an object, gives a source without a card.
        JSONObject cardJson = json != null ? json.optJSONObject("card") : null;
        mCard = cardJson != null ? new GBSourceCard(cardJson) : null;
    }

    /**
     * Null when the source is not a card.
     */
    public GBSourceCard getCard() {
        return mCard;
    }

    /**
     * True when the source can pay: it has an id and an unexpired card.
     */
    public boolean isSourceValid() {
        return id != null && !id.isEmpty() && mCard != null && !mCard.isExpired();
    }
}
