/*
 * Sends GET, POST, PUT, PATCH and DELETE calls to the commerce API through GBNetworkManager,
 * adding the current JWT headers and recovering from token errors. Each verb has public overloads
 * that lead to a five-argument method carrying a retry index that starts at 0. That method builds
 * the headers, sends the request and wraps the reply in HttpResultAuth. When a non-2XX JSON reply
 * carries one of four token error codes, it flags the result and asks JWTokenManager to renew the
 * token synchronously; on success it calls itself again with the index raised by one. If renewal
 * fails while a commerce user is logged in, that user is logged out locally.
 */
package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthJWTRequests {

    /**
     * Caps renewals per public call: indexes 0, 1 and 2 may renew and retry, so one call makes at
     * most four requests and three renewals before the last reply is returned as it is.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Codes read from the "error_code" field of a failed reply; any of these four counts as a
     * token problem, and any other code returns the reply unchanged.
     */
    private static final String ERROR_JWT_EMPTY = "1999";
    private static final String ERROR_JWT_EXPIRED = "2101";
    private static final String ERROR_JWT_MALFORMED = "2103";
    private static final String ERROR_JWT_AUD = "3104";

    /**
     * Short form with no extra headers, a timeout of -1 and a fresh retry index.
     */
    public static HttpResultAuth get(final String url, final Map<String, String> getParams){
       return get(url, getParams, null, -1, 0);
    }

    /**
     * For callers that need their own headers or timeout; the retry count still starts at zero.
     */
    public static HttpResultAuth get(final String url, final Map<String, String> getParams, final Map<String, String> headers, final int timeout){
        return get(url, getParams, headers, timeout, 0);
    }


    /**
     * Public, unlike the five-argument put, patch and delete, so a caller can pass its own start
     * index; an index of 3 or more sends the request once with no renewal.
     */
    public static HttpResultAuth get(final String url, final Map<String, String> getParams, final Map<String, String> headers, final int timeout, int retryIndex){
        // Headers are rebuilt on every attempt, so a retry carries the token that renewTokenSync
        // just stored rather than the rejected one.
        Map<String, String> finalHeaders = getFinalHeaders(headers);
        HttpResultAuth httpResultAuth = new HttpResultAuth(GBNetworkManager.instance().get(url, getParams, finalHeaders, timeout));
        // A 2XX response, a reply without a JSON body (no answer at all), or running out of
        // retries, returns the result as it is, with no renewal.
        if(retryIndex < MAX_RETRY && !httpResultAuth.is2XX() && httpResultAuth.getJsonBody() != null){

            // optString gives an empty string when the body has no error_code, which fails the
            // validity check and returns the reply as it is.
            String errorCodeGBserver = httpResultAuth.getJsonBody().optString("error_code");
            if(Utils.isStringValid(errorCodeGBserver)) {
                boolean isLoginError = false;
                // Any code outside the four constants leaves isLoginError false, so other server
                // errors are returned without renewal or retry.
                switch (errorCodeGBserver){
                    case ERROR_JWT_EMPTY:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_AUD:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_EXPIRED:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_MALFORMED:
                        isLoginError = true;
                        break;
                }

                if (isLoginError) {
                    // The flag stays only on the result of this attempt; when renewal succeeds,
                    // the retried call's own result is returned in its place.
                    httpResultAuth.setAuthenticationIssue(true);
                    // Blocks until renewal ends. It returns false without renewing when the
                    // commerce module is off or the app is not on the commerce API, and it clears
                    // the stored token whenever renewal fails.
                    boolean canContinue = JWTokenManager.instance().renewTokenSync();
                    if(canContinue){
                        // The prefix increment passes the next index. For example, a first call at
                        // 0 retries at 1, and a reply still rejected at index 3 is returned
                        // without the authentication flag, because the check above no longer runs.
                        return get(url, getParams, headers, timeout, ++retryIndex);
                    } else if (GBCommerceModuleManager.getInstance().isModuleActivated() && GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()){
                        // we are not in a logged in state anymore
                        GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
                    }
                }
            }
        }
        // Reached for success, for replies with no JSON body, for non-token errors, after the last
        // allowed retry, and after a failed renewal.
        return httpResultAuth;
    }


    /**
     * Posts JSON with no extra headers, a timeout of -1 and retry index 0.
     */
    public static HttpResultAuth post(String url, JSONObject jsonParams){
        return post(url, jsonParams, null, -1, 0);
    }

    public static HttpResultAuth post(String url, JSONObject jsonParams, Map<String, String> headers, int timeout){
        return post(url, jsonParams, headers, timeout, 0);
    }

    /**
     * Same renewal flow as get, but the body is sent through postWithJson. The same JSON object is
     * sent again unchanged on every retry.
     */
    public static HttpResultAuth post(String url, JSONObject jsonParams, Map<String, String> headers, int timeout, int retryIndex){
        Map<String, String> finalHeaders = getFinalHeaders(headers);
        HttpResultAuth httpResultAuth = new HttpResultAuth(GBNetworkManager.instance().postWithJson(url, jsonParams, finalHeaders, timeout));
        // Same three-part guard as get: retries left, a non-2XX status and a JSON body to read the
        // code from.
        if(retryIndex < MAX_RETRY && !httpResultAuth.is2XX() && httpResultAuth.getJsonBody() != null){
            String errorCodeGBserver = httpResultAuth.getJsonBody().optString("error_code");
            if(Utils.isStringValid(errorCodeGBserver)) {
                boolean isLoginError = false;
                switch (errorCodeGBserver){
                    case ERROR_JWT_EMPTY:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_AUD:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_EXPIRED:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_MALFORMED:
                        isLoginError = true;
                        break;
                }

                if (isLoginError) {
                    httpResultAuth.setAuthenticationIssue(true);
                    // A failed renewal has already cleared the stored token, so later requests go
                    // out without JWT headers until a new token is saved.
                    boolean canContinue = JWTokenManager.instance().renewTokenSync();
                    if(canContinue){
                        // Retries with the same JSON object and the caller's extra headers; only
                        // the JWT headers can change between attempts.
                        return post(url, jsonParams, headers, timeout, ++retryIndex);
                    } else if (GBCommerceModuleManager.getInstance().isModuleActivated() && GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()){
                        // we are not in a logged in state anymore
                        GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
                    }
                }
            }
        }

        return httpResultAuth;
    }

    /**
     * The only public put form; the indexed version is private, so every put starts its retry
     * count at zero.
     */
    public static HttpResultAuth put(String url, JSONObject jsonParams, Map<String, String> headers, int timeout){
        return put(url, jsonParams, headers, timeout, 0);
    }

    private static HttpResultAuth put(String url, JSONObject jsonParams, Map<String, String> headers, int timeout, int retryIndex){
        Map<String, String> finalHeaders = getFinalHeaders(headers);
        // Sends the body with putWithJson; the reply is checked for token errors exactly as in
        // get.
        HttpResultAuth httpResultAuth = new HttpResultAuth(GBNetworkManager.instance().putWithJson(url, jsonParams, finalHeaders, timeout));
        if(retryIndex < MAX_RETRY && !httpResultAuth.is2XX() && httpResultAuth.getJsonBody() != null){
            String errorCodeGBserver = httpResultAuth.getJsonBody().optString("error_code");
            if(Utils.isStringValid(errorCodeGBserver)) {
                boolean isLoginError = false;
                switch (errorCodeGBserver){
                    case ERROR_JWT_EMPTY:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_AUD:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_EXPIRED:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_MALFORMED:
                        isLoginError = true;
                        break;
                }

                if (isLoginError) {
                    httpResultAuth.setAuthenticationIssue(true);
                    boolean canContinue = JWTokenManager.instance().renewTokenSync();
                    if(canContinue){
                        return put(url, jsonParams, headers, timeout, ++retryIndex);
                    } else if (GBCommerceModuleManager.getInstance().isModuleActivated() && GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()){
                        // we are not in a logged in state anymore
                        GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
                    }
                }
            }
        }
        return httpResultAuth;
    }

    /**
     * Patches with no extra headers, a timeout of -1 and retry index 0.
     */
    public static HttpResultAuth patch(String url, JSONObject jsonParams){
        return patch(url, jsonParams, null, -1, 0);
    }

    public static HttpResultAuth patch(String url, JSONObject jsonParams, Map<String, String> headers, int timeout){
        return patch(url, jsonParams, headers, timeout, 0);
    }

    private static HttpResultAuth patch(String url, JSONObject jsonParams, Map<String, String> headers, int timeout, int retryIndex){
        Map<String, String> finalHeaders = getFinalHeaders(headers);
        // Sends the body with patchWithJson; the renewal and logout handling match get and post.
        HttpResultAuth httpResultAuth = new HttpResultAuth(GBNetworkManager.instance().patchWithJson(url, jsonParams, finalHeaders, timeout));
        if(retryIndex < MAX_RETRY && !httpResultAuth.is2XX() && httpResultAuth.getJsonBody() != null){
            String errorCodeGBserver = httpResultAuth.getJsonBody().optString("error_code");
            if(Utils.isStringValid(errorCodeGBserver)) {
                boolean isLoginError = false;
                switch (errorCodeGBserver){
                    case ERROR_JWT_EMPTY:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_AUD:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_EXPIRED:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_MALFORMED:
                        isLoginError = true;
                        break;
                }

                if (isLoginError) {
                    httpResultAuth.setAuthenticationIssue(true);
                    boolean canContinue = JWTokenManager.instance().renewTokenSync();
                    if(canContinue){
                        // Only taken after a successful renewal, so each pass has a fresh token in
                        // its headers.
                        return patch(url, jsonParams, headers, timeout, ++retryIndex);
                    } else if (GBCommerceModuleManager.getInstance().isModuleActivated() && GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()){
                        // we are not in a logged in state anymore
                        GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
                    }
                }
            }
        }
        return httpResultAuth;
    }

    /**
     * DELETE here also carries a JSON body, sent through deleteWithJson.
     */
    public static HttpResultAuth delete(String url, JSONObject jsonParams){
        return delete(url, jsonParams, null, -1, 0);
    }

    public static HttpResultAuth delete(String url, JSONObject jsonParams, Map<String, String> headers, int timeout){
        return delete(url, jsonParams, headers, timeout, 0);
    }

    private static HttpResultAuth delete(String url, JSONObject jsonParams, Map<String, String> headers, int timeout, int retryIndex){
        Map<String, String> finalHeaders = getFinalHeaders(headers);
        // The same token error check and retry cap apply as for the other verbs.
        HttpResultAuth httpResultAuth = new HttpResultAuth(GBNetworkManager.instance().deleteWithJson(url, jsonParams, finalHeaders, timeout));
        if(retryIndex < MAX_RETRY && !httpResultAuth.is2XX() && httpResultAuth.getJsonBody() != null){
            String errorCodeGBserver = httpResultAuth.getJsonBody().optString("error_code");
            if(Utils.isStringValid(errorCodeGBserver)) {
                boolean isLoginError = false;
                switch (errorCodeGBserver){
                    case ERROR_JWT_EMPTY:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_AUD:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_EXPIRED:
                        isLoginError = true;
                        break;
                    case ERROR_JWT_MALFORMED:
                        isLoginError = true;
                        break;
                }

                if (isLoginError) {
                    httpResultAuth.setAuthenticationIssue(true);
                    boolean canContinue = JWTokenManager.instance().renewTokenSync();
                    if(canContinue){
                        return delete(url, jsonParams, headers, timeout, ++retryIndex);
                    } else if (GBCommerceModuleManager.getInstance().isModuleActivated() && GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()){
                        // we are not in a logged in state anymore
                        GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
                    }
                }
            }
        }
        return httpResultAuth;
    }

    /**
     * Get the final headers, including the new or old JWToken, and the JWT-User-Id / JWT-Uuid header
     * @param extraHeaders might be null if the request has no extra headers
     * @return the headers needed for an API call in commerce with the new JWT like system
     */
    private static Map<String, String> getFinalHeaders(Map<String, String> extraHeaders){
        // A new map on each call, so the caller's extraHeaders map is not modified. With no valid
        // token, JWTokenManager adds no headers and the request carries only the extra ones.
        Map<String, String> finalHeaders = new HashMap<>();
        finalHeaders.putAll(JWTokenManager.instance().getJWTHeaders());
        if(extraHeaders != null){
            // Extra headers go in after the JWT ones, so a caller key such as JWT or JWT-Uuid
            // replaces the token value for that request.
            finalHeaders.putAll(extraHeaders);
        }
        return finalHeaders;
    }

}
