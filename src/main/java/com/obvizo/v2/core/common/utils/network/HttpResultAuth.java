package com.obvizo.v2.core.common.utils.network;

import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of an authenticated (JWT) request: the HTTP result with its body read as JSON, and
 * whether the server refused the token (see AuthJWTRequests).
 */
public class HttpResultAuth {

    private final HttpResult mHttpResult;
    private final JSONObject mJsonBody;
    private boolean mAuthenticationIssue;

    public HttpResultAuth(HttpResult httpResult) {
        mHttpResult = httpResult;
        // Parsed once, here. The stream read is a fresh copy, so the raw body stays readable.
        // httpResult must not be null.
        mJsonBody = parseJsonBody(httpResult);
    }

    public int getHTTPCode() {
        return mHttpResult.getHTTPCode();
    }

    public boolean is2XX() {
        return mHttpResult.is2XX();
    }

    /**
     * The body as a JSON object, or null when the body is missing or is not a JSON object.
     */
    public JSONObject getJsonBody() {
        return mJsonBody;
    }

    public void setAuthenticationIssue(boolean authenticationIssue) {
        mAuthenticationIssue = authenticationIssue;
    }

    private static JSONObject parseJsonBody(HttpResult httpResult) {
        String body = Utils.getTextFromStream(httpResult.getDownloadStream());
        // An empty or blank body, such as a 204 reply, gives null without any attempt to parse.
        if (!Utils.isStringValid(body)) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
