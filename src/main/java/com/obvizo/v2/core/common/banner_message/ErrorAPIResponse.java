/*
 * Holds an error returned by the API and turns it into display text. The JSON constructor reads a
 * language key, an extended description that is used only when no key is present, a numeric code
 * and a list of related ids. getLanguageString then takes the text from the language tables or
 * from the extended description, and returns null when neither is set.
 */
package com.obvizo.v2.core.common.banner_message;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorAPIResponse {

    public String errorLanguageVar;
    public int errorCode;
    public ErrorDescriptionExtended errorDescriptionExtended; //if error language var does not exist this will be used instead.
    public List<String> errorIds; //ex : {"privacy_policy","payment_type"}

    public ErrorAPIResponse() {
        errorLanguageVar = null;
        errorCode = -1;
    }

    public ErrorAPIResponse(JSONObject errorObject) {
        if (errorObject != null) {
            errorLanguageVar = errorObject.optString("error_language_var");

            if (Utils.isStringNonNull(errorLanguageVar)) {
                errorObject.optString("error_description");
            } else {
                JSONObject descriptionObject = errorObject.optJSONObject("error_description");
                if (descriptionObject != null) {
                    errorDescriptionExtended = new ErrorDescriptionExtended(descriptionObject);
                }
            }
            errorCode = -1;

            String errorCodeStr = errorObject.optString("error_code");
            // The code arrives as a string: a non-numeric value makes Integer.valueOf throw out of
            // the constructor, and a string that fails the check leaves -1.
            if (Utils.isStringValid(errorCodeStr)) {
                errorCode = Integer.valueOf(errorCodeStr);
            }

            JSONArray idsArrayJson = errorObject.optJSONArray("error_ids");
            // The list is created for any non-null JSON object, so errorIds is empty rather than
            // null when the array is missing.
            errorIds = new ArrayList<>();
            if (idsArrayJson != null && idsArrayJson.length() > 0) {
                for (int i = 0; i < idsArrayJson.length(); i++) {
                    String idItem = idsArrayJson.optString(i);
                    errorIds.add(idItem);
                }
            }
        }
    }

    public String getLanguageString() {
        String result = null;
        if (Utils.isStringNonNull(errorLanguageVar)) {
            // Example: code 1001 looks up the generic text for "1001", and the default -1 also
            // lands here; code 2005 tries the language key first and falls back to the generic
            // text for "2005".
            if (errorCode < 2000) //For codes 1000, 1001... error language vars are generic
            {
                result = Languages.getShopErrorGeneric(String.valueOf(errorCode));
            } else {
                result = Languages.getLanguageString(errorLanguageVar);
                if (!Utils.isStringValid(result)) {
                    result = Languages.getShopErrorGeneric(String.valueOf(errorCode));
                }
            }
        } else if (errorDescriptionExtended != null) {
            result = errorDescriptionExtended.getErrorMessage();
        }

        return result;
    }
}
