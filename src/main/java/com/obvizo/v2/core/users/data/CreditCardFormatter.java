package com.obvizo.v2.core.users.data;

import java.util.Locale;

/**
 * Writes a saved card as text: brand, masked number and expiry.
 */
public class CreditCardFormatter {

    /**
     * Two lines, e.g. "VISA •••• 4242\n12/30". Null gives "".
     */
    public static String getFormattedCardInfo(GBCustomerSource.GBSourceCard card) {
        if (card == null) {
            return "";
        }
        // %02d pads, and % 100 keeps two year digits; month 3 of 2030 gives "03/30".
        return getOneLineCardInfo(card) + "\n" + String.format(Locale.US, "%02d/%02d", card.getExpMonth(), card.getExpYear() % 100);
    }

    /**
     * Brand and masked number, e.g. "VISA •••• 4242". Null gives "".
     */
    public static String getOneLineCardInfo(GBCustomerSource.GBSourceCard card) {
        if (card == null) {
            return "";
        }
        // Locale.US keeps upper-casing the same in every device language (e.g. no dotless i in
        // Turkish). The brand must not be null.
        return card.getBrand().toUpperCase(Locale.US) + " •••• " + card.getLast4();
    }
}
