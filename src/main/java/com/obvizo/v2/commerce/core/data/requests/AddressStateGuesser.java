/*
 * Maps a country and postal code to a region code, either locally or through a remote lookup.
 * getState is the entry point: it handles France by the first two digits of the code and the
 * United States by numeric ZIP ranges. Both local paths return null when nothing matches or the
 * input is unusable. isLocallyDetected reports which countries getState can handle, and
 * getShippingStateFromCountryZipcode asks the geo API instead, delivering the result through
 * ShippingStateListener.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;

import org.json.JSONObject;

import java.util.Arrays;

public class AddressStateGuesser
{
    private static final String TAG = AddressStateGuesser.class.getSimpleName();

    /**
     * Each array below lists two-digit French postal prefixes; getFranceState tests them in
     * declaration order and returns the code of the first array containing the prefix.
     */
    private static final String[] AUVERGNE_RHONE_ALPES = {"01", "03", "07", "15", "26", "38", "42", "43", "63", "69", "73", "74"};
    private static final String[] BOURGOGNE_FRANCHE_COMTE = {"21", "25", "39", "58", "70", "71", "89", "90"};
    private static final String[] BRETAGNE = {"22", "29", "35", "56"};
    private static final String[] CENTRE_VAL_DE_LOIRE = {"18", "28", "36", "37", "41", "45"};
    private static final String[] GRAND_EST = {"08", "10", "51", "52", "54", "55", "57", "67", "68", "88"};
    private static final String[] HAUT_DE_FRANCE = {"02", "59", "60", "62", "80"};
    private static final String[] ILE_DE_FRANCE = {"75", "77", "78", "91", "92", "93", "94", "95"};
    private static final String[] NORMANDIE = {"14", "27", "50", "61", "76"};
    private static final String[] NOUVELLE_AQUITAINE = {"16", "17", "19", "23", "24", "33", "40", "47", "64", "79", "86", "87"};
    private static final String[] OCCITANIE = {"09", "11", "12", "30", "31", "32", "34", "46", "48", "65", "66", "81", "82"};
    private static final String[] PAYS_DE_LA_LOIRE = {"44", "49", "53", "72", "85"};
    private static final String[] PROVENCE_ALPES_COTE_DAZUR = {"04", "05", "06", "13", "83", "84"};

    /**
     * Returns null for an unknown country or a zipcode that fails Utils.isStringValid. The zipcode
     * is checked first, but country must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public static String getState(String country, String zipcode) {
        if (!Utils.isStringValid(zipcode))
            return null;

        switch (country) {
            case "FR":
                return getFranceState(zipcode);
            case "US":
                return getUSState(zipcode);
            default:
                return null;
        }
    }

    /**
     * Uses only the first two characters, so "75011" gives prefix "75" and returns "FR-IDF".
     * Prefixes found in no array, such as "97", fall through to null.
     */
    private static String getFranceState(String zipcode) {
        // Guards substring(0, 2), which would throw StringIndexOutOfBoundsException on a
        // one-character code.
        if (zipcode.length() < 2)
            return null;
        String prefix = zipcode.substring(0, 2);

        // "20" is in none of the prefix arrays, so it has to be handled before the list lookups.
        if (prefix.contentEquals("20"))
            return "FR-COR";

        // Arrays.asList wraps the array without copying, and contains uses String.equals, so the
        // prefix must match exactly, leading zero included ("01", not "1").
        if (Arrays.asList(AUVERGNE_RHONE_ALPES).contains(prefix))
            return "FR-ARA"; // Auvergne-Rhône-Alpes

        if (Arrays.asList(BOURGOGNE_FRANCHE_COMTE).contains(prefix))
            return "FR-BFC"; // Bourgogne-Franche-Comté

        if (Arrays.asList(BRETAGNE).contains(prefix))
            return "FR-BRE"; // Bretagne

        if (Arrays.asList(CENTRE_VAL_DE_LOIRE).contains(prefix))
            return "FR-CVL"; // Centre-Val de Loire

        if (Arrays.asList(GRAND_EST).contains(prefix))
            return "FR-GES"; // Grand Est

        if (Arrays.asList(HAUT_DE_FRANCE).contains(prefix))
            return "FR-HDF"; // Hauts de France

        if (Arrays.asList(ILE_DE_FRANCE).contains(prefix))
            return "FR-IDF"; // Ile de France

        if (Arrays.asList(NORMANDIE).contains(prefix))
            return "FR-NOR"; // Normandie

        if (Arrays.asList(NOUVELLE_AQUITAINE).contains(prefix))
            return "FR-NAQ"; // Nouvelle Aquitaine

        if (Arrays.asList(OCCITANIE).contains(prefix))
            return "FR-OCC"; // Occitanie

        if (Arrays.asList(PAYS_DE_LA_LOIRE).contains(prefix))
            return "FR-PDL"; // Pays de la Loire

        if (Arrays.asList(PROVENCE_ALPES_COTE_DAZUR).contains(prefix))
            return "FR-PAC"; // Provence-Alpes-Côte d'Azur

        return null;
    }

    /**
     * Parses the whole zipcode as an int and tests inclusive ranges from top to bottom, returning
     * the first match. Leading zeros are lost, so "02139" becomes 2139 and falls in 1000–2799,
     * giving "US-MA". Values inside no range return null: for example 0–299, 88600–88899 (between
     * TX and NV) and negative numbers.
     */
    private static String getUSState(String zipcode) {
        try {
            int zip = Integer.parseInt(zipcode);
            if (zip >= 35000 && zip <=	36999) return "US-AL";
            if (zip >= 99500 && zip <=	99999) return "US-AK";
            if (zip >= 71600 && zip <=	72999) return "US-AR";
            if (zip >= 85000 && zip <=	86999) return "US-AZ";
            // CA stops at 96699, so 96701 skips this line and matches US-HI further down.
            if (zip >= 90000 && zip <=	96699) return "US-CA";
            if (zip >= 80000 && zip <=	81999) return "US-CO";
            if (zip >= 6000 && zip <=	6999) return "US-CT";
            if (zip >= 20000 && zip <=	20599) return "US-DC";
            if (zip >= 19700 && zip <=	19999) return "US-DE";
            if (zip >= 32000 && zip <=	34999) return "US-FL";
            if (zip >= 30000 && zip <=	31999) return "US-GA";
            if (zip >= 96700 && zip <=	96999) return "US-HI";
            if (zip >= 50000 && zip <=	52999) return "US-IA";
            if (zip >= 83200 && zip <=	83999) return "US-ID";
            if (zip >= 60000 && zip <=	62999) return "US-IL";
            if (zip >= 46000 && zip <=	47999) return "US-IN";
            if (zip >= 66000 && zip <=	67999) return "US-KS";
            if (zip >= 40000 && zip <=	42999) return "US-KY";
            if (zip >= 70000 && zip <=	71599) return "US-LA";
            if (zip >= 1000 && zip <=	2799) return "US-MA";
            if (zip >= 20600 && zip <=	21999) return "US-MD";
            if (zip >= 3900 && zip <=	4999) return "US-ME";
            if (zip >= 48000 && zip <=	49999) return "US-MI";
            if (zip >= 55000 && zip <=	56999) return "US-MN";
            if (zip >= 63000 && zip <=	65999) return "US-MO";
            if (zip >= 38600 && zip <=	39999) return "US-MS";
            if (zip >= 59000 && zip <=	59999) return "US-MT";
            if (zip >= 27000 && zip <=	28999) return "US-NC";
            if (zip >= 58000 && zip <=	58999) return "US-ND";
            if (zip >= 68000 && zip <=	69999) return "US-NE";
            if (zip >= 3000 && zip <=	3899) return "US-NH";
            if (zip >= 7000 && zip <=	8999) return "US-NJ";
            if (zip >= 87000 && zip <=	88499) return "US-NM";
            if (zip >= 88900 && zip <=	89999) return "US-NV";
            if (zip >= 10000 && zip <=	14999) return "US-NY";
            if (zip >= 43000 && zip <=	45999) return "US-OH";
            if (zip >= 73000 && zip <=	74999) return "US-OK";
            if (zip >= 97000 && zip <=	97999) return "US-OR";
            if (zip >= 15000 && zip <=	19699) return "US-PA";
            if (zip >= 300 && zip <=	999) return "US-PR";
            if (zip >= 2800 && zip <=	2999) return "US-RI";
            if (zip >= 29000 && zip <=	29999) return "US-SC";
            if (zip >= 57000 && zip <=	57999) return "US-SD";
            if (zip >= 37000 && zip <=	38599) return "US-TN";
            // TX is the only state with two ranges. 88500–88599 sits right after NM's upper bound
            // of 88499.
            if ((zip >= 75000 && zip <=	79999) || (zip >= 88500 && zip <=	88599)) return "US-TX";
            if (zip >= 84000 && zip <=	84999) return "US-UT";
            if (zip >= 22000 && zip <=	24699) return "US-VA";
            if (zip >= 5000 && zip <=	5999) return "US-VT";
            if (zip >= 98000 && zip <=	99499) return "US-WA";
            if (zip >= 53000 && zip <=	54999) return "US-WI";
            if (zip >= 24700 && zip <=	26999) return "US-WV";
            if (zip >= 82000 && zip <=	83199) return "US-WY";

            return null;
        } catch (Exception e)  {
            GBLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * True exactly for the two country codes that getState switches on, so a false result means
     * getState would return null for any zipcode.
     */
    public static boolean isLocallyDetected(String country) {
        return (Utils.isStringValid(country) && (country.contentEquals("US") || country.contentEquals("FR")));
    }

    /**
     * Listener used to notify the catalog addresses that the regions has been detected from zipcode
     */
    public interface ShippingStateListener {
        /**
         * Receives the value of the "region_code" field from the geo API response.
         */
        void onStateFound(String state);
    }

    /**
     * Get the coutry shipping state using external API
     * @param country
     * @param zipcode
     * @param listener
     */
    public static void getShippingStateFromCountryZipcode(String country, String zipcode, ShippingStateListener listener) {
        // With a null listener, no request is made at all. The listener is called only when the
        // response contains "region_code". For a null response or one without that key the failure
        // is only logged, so the listener is never called.
        if (listener != null) {
            GBNetworkManager.instance().getAsJsonObject(GeoAPIUtils.getShippingRegionFromCountryZipcodeUrl(country, zipcode), new GBNetworkManager.RequestResponseListener() {
                @Override
                public void onRequestResponse(JSONObject object) {
                    if (object != null && object.has("region_code")) {
                        listener.onStateFound(object.optString("region_code"));
                    }else
                        GBLog.e(TAG, "No response for country : "+country+" and zipcode : "+zipcode);
                }
            });
        }
    }
}
