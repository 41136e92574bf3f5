package com.obvizo.v2.core.common.banner_message;

import org.json.JSONObject;

/**
 * Free-text error description sent by the API as an "error_description" object when the error has
 * no language var, e.g. {"message": "This promo code has expired"}.
 */
public class ErrorDescriptionExtended {

    private final String mErrorMessage;

    public ErrorDescriptionExtended(JSONObject descriptionObject) {
        // optString(key, null) keeps a missing message null instead of "".
        mErrorMessage = descriptionObject.optString("message", null);
    }

    /**
     * Returns null when the description carries no message.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
