package com.obvizo.v2.core.users.data;

/**
 * Writes an address as the lines shown on screen.
 */
public class AddressFormatter {

    /**
     * One line per part, empty parts left out: name, company, street, second line,
     * "zipcode city", then state and country (their labels when known, else their codes), e.g.
     * "Ana Lima\n12 rue de la Paix\n75002 Paris\nFrance". Null gives "".
     */
    public static String getFormattedAddress(GBCustomerAddress address) {
        if (address == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        appendLine(builder, join(address.firstName, address.lastName));
        appendLine(builder, address.company);
        appendLine(builder, address.street);
        appendLine(builder, address.extra);
        // join trims, so a missing zipcode gives "Paris" with no leading space. When both are
        // missing it gives "", which appendLine skips.
        appendLine(builder, join(address.zipcode, address.city));
        // A blank label counts as missing and falls back to the code.
        appendLine(builder, isSet(address.stateLabel) ? address.stateLabel : address.state);
        appendLine(builder, isSet(address.countryLabel) ? address.countryLabel : address.country);
        return builder.toString();
    }

    private static String join(String first, String second) {
        // e.g. join(null, "Lima") gives "Lima", and join(null, null) gives "".
        return ((isSet(first) ? first : "") + " " + (isSet(second) ? second : "")).trim();
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (isSet(line)) {
            // The newline goes only between kept lines, so the text never starts or ends with one.
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(line.trim());
        }
    }

    private static boolean isSet(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
