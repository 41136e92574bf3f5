/*
 * Implements the commerce version of the user API. Each implemented account action starts a
 * dedicated AsyncTask: login, registration, logout, password change and reset, profile and address
 * edits, saved cards, setup intent and push token. Most tasks show a non-cancelable ProgressDialog
 * in onPreExecute and run the HTTP call in doInBackground. That call returns null on success or a
 * localized message on failure, and onPostExecute turns it into onRequestSuccess or
 * onRequestFailed on a weakly held listener. Successful bodies update shared state: a "token"
 * field is saved through JWTokenManager, and an "id" field refreshes the local user or customer.
 * Login and registration then upload the stored push token, and card changes end by reloading the
 * card list through updateListCardsAPIRequest.
 */
package com.obvizo.v2.commerce.core.users.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.obvizo.v2.core.users.data.GBCustomerStripeData;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.externalStats.ExternalStatsModuleManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Api JWT Manager for request api has been protected via JWT token
 */
public class GBApiCommerceUserManager extends GBApiUserManager {
    private static final String TAG = "GBApiCommerceUserManager";

    /**
     * Returns the shared manager only when the base class singleton is this commerce subclass.
     * Otherwise it throws IllegalStateException, so a misconfigured app fails here with a message
     * naming the real class, not with a ClassCastException at the cast below. The message also
     * reports whether isCommerceAPI sees a commerce API; that value is computed only for the
     * message text.
     */
    public static synchronized GBApiCommerceUserManager instance(){
        if(GBApiUserManager.instance() instanceof GBApiCommerceUserManager == false)
            throw new IllegalStateException("The instance of the current api is not GBApiCommerceUserManager, " +
                    "current instance:"+ GBApiUserManager.instance().getClass().getSimpleName()
                    + "\nAPI "+ (isCommerceAPI() ? "is" : "isn't " )+" commerce");
        return (GBApiCommerceUserManager)mInstance;
    }

    /************** Functional Implementation **************/
    @Override
    public void doInternLogin(Context context, String email, String password, GBApiUserListener caller) {
        // The email and password travel as execute varargs in this order; LoginAsyncTask reads
        // them back as params[0] and params[1] in doInBackground, so the order must match.
        new LoginAsyncTask(context, caller).execute(email, password);
    }

    @Override
    public void doInternCreate(Context context, String name, String email, String password, GBApiUserListener caller) {
        // RegisterAsyncTask builds its body with getJsonParamsForRegister from params[0] (email)
        // and params[1] (password), the two values passed to execute here.
        new RegisterAsyncTask(context, caller).execute(email, password);
    }

    public void doInternCreate(Context context, JSONObject params, GBApiUserListener caller) {
        // Variant that posts a JSON body built by the caller exactly as given. The task built by
        // this constructor has no ProgressDialog, so nothing is shown on screen while the
        // registration runs.
        new RegisterAsyncTask(context, params, caller).execute();
    }

    @Override
    public void doUpdatePassword(Context context, String currentPassword, String newPassword, GBApiUserListener caller) {
        // currentPassword and newPassword are read by ChangePasswordAsyncTask as params[0] and
        // params[1], in that order, when building the password change body.
        new ChangePasswordAsyncTask(context, caller).execute(currentPassword, newPassword);
    }

    @Override
    public void doResetPassword(Context context, String newPassword, String userId, String jwt, GBApiUserListener caller) {
        // The caller's jwt and userId are handed to the task, which sends them as the JWT and
        // JWT-User-Id headers and puts userId into the reset URL as well.
        new ResetPasswordAsyncTask(context, newPassword, userId, jwt, caller).execute();
    }

    public void doUpdateDefaultShippingAddress(Context context, String defaultAddress, GBApiUserListener caller) {
        // The billing flag is fixed to false here, so this entry point only ever sends a shipping
        // default to the PATCH body built by the task.
        new UpdateDefaultAddressAsyncTask(context, caller, defaultAddress, false).execute();
    }

    @Override
    public void doLogout(Context context, GBApiUserListener caller) {
        // Nothing is started when isLoggedIn is false, and the caller gets no callback in that
        // case. The email and current JWT are read now, on the calling thread, and passed to the
        // task as params[0] and params[1].
        if(isLoggedIn()) new LogoutAsyncTask(context, caller).execute(GBAppUser.instance().getEmail(), JWTokenManager.instance().getCurrentJwToken());
    }

    @Override
    public void doLocalLogout() {
        // The base class clears its user state first; the stored JWT is then dropped through
        // JWTokenManager, pairing the token's lifetime with the local session that login and
        // register set up.
        super.doLocalLogout();
        JWTokenManager.instance().cleanToken();
    }

    @Override
    public void doGetuserAsync(GBApiUserResponseListener caller) {
        // Returns without any callback when shouldGetUser is false, so a listener waiting on this
        // call must not rely on hearing back.
        if(!shouldGetUser()) return;
        new GetUserAsyncTask(caller).execute();
    }

    @Override
    protected boolean shouldGetUser() {
        // A fetch needs both a valid local user and an available network; if either is missing,
        // doGetuserAsync skips the request entirely.
        if(!GBAppUser.instance().isValid()) return false;
        return GBNetworkManager.isNetworkAvailable();
    }

    public void doDeleteAddress(Context context, GBApiUserListener caller, String address, boolean isBilling) {
        // address is the id that DeleteAddressAsyncTask uses both to build the delete URL and to
        // remove the entry from the local user after the server confirms.
        new DeleteAddressAsyncTask(context, caller, address, isBilling).execute();
    }

    public void doAddAddress(Context context, GBApiUserListener caller, String firstname, String lastname, String company, String vat, String address1, String address2, String zipcode, String city, String country, String state) {
        // Forwards every field in the same order to AddAddressAsyncTask, where address1 is stored
        // as the task's address field before being posted.
        new AddAddressAsyncTask(context, caller, firstname, lastname, company, vat, address1, address2, zipcode, city, country, state).execute();
    }

    @Override
    public void doForgotPassword(Context context, String email, GBApiUserListener caller) {
        // The email becomes params[0] of the forgot-password task, which reports the outcome both
        // with a toast and through the listener.
        new SendForgotPasswordMailAsyncTask(context, caller).execute(email);
    }

    @Override
    public void showAndManageForgotPasswordDialog(Context context) {
        // Delegates to the commerce module's login UI only when that module is activated; with the
        // module off, this call has no visible effect.
        if (GBCommerceModuleManager.getInstance().isModuleActivated())
            GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserLoginV2().showForgotPasswordDialog(context);
    }

    public void doUpdateUserInfos(Context context, GBApiUserListener caller, String firstname, String lastname, String email, String phone, Calendar birthday) {
        // All profile fields, including the birthday Calendar, are handed to the task, which
        // builds one PATCH body from them with getJsonParamsForUpdateInfos.
        new UpdateInfosAsyncTask(context, caller, firstname, lastname, email, phone, birthday).execute();
    }

    public void getCardsList(Context context, GBApiUserListener caller, boolean needToShowProgress) {
        // With needToShowProgress false the task creates no dialog, so a screen can refresh the
        // card list silently in the background.
        new CardsListAsynckTask(context, caller, needToShowProgress).execute();
    }

    public void doSetDefaultCard(Context context, GBApiUserListener caller, String sourceId) {
        // sourceId names the card to make default; on success the task reloads the full card list
        // before reporting, so the listener sees the refreshed state.
        new SetDefaultCardAsynckTask(context, caller, sourceId).execute();
    }

    public void doDeleteCard(Context context, GBApiUserListener caller, String sourceId) {
        // sourceId names the card to delete; as with setting the default, success is only reported
        // after the card list has been reloaded.
        new DeleteCardAsynckTask(context, caller, sourceId).execute();
    }

    /************** Empty Implementation **************/

    @Override
    public void doIsAvailable(Context context, String email, GBApiUserListener caller) {
    }

    @Override
    public void doFacebookSocialLogin(Context context, GBApiUserListener caller, FacebookManager.GBUserFacebookProfile profile) {
    }

    @Override
    public void doFacebookSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener caller, FacebookManager.GBUserFacebookProfile profile) {
    }

    @Override
    public void doInternCreateWithAttribs(Context context, String email, String firstname, String name, JSONObject attribs, String phoneNumber, String phoneCountryCode, String internationalPhoneNumber, GBApiUserListener caller) {
    }

    @Override
    public void doSaveProfileSettings(Context context, String email, String password, GBApiUserListener caller) {
    }

    @Override
    public void doSocialLoginWithMandatoryFieldsSecondStep(Context context, String userId, String login, String password, JSONObject customAttribs, String gender, GBApiUserListener caller) {
    }

    @Override
    public void doTwitterLogin(Context context, GBApiUserListener caller) {
    }

    @Override
    public void doTwitterSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener gbApiUserListener) {
    }

    @Override
    protected String doUpdateGeoloc() { return null; }

    @Override
    public void doDelete(Context context, GBApiUserListener caller) {
    }

    @Override
    public void doUpdateUserAndUpdatePhoto(Context context, String title, String description, String authorName, JSONObject socialNetworks, JSONObject tags, String base64Photo, GBApiUserListener caller) {
    }

    @Override
    protected GBUserAPIResponse doGetUserAndGetError() {
        // The response starts as the generic error string, so every path that does not reach the
        // id branch below, including exceptions and 2XX bodies without id, reports failure.
        GBUserAPIResponse result = new GBUserAPIResponse();
        result.response = getErrorString();

        try {
            String url = GBapiUserCommerceRequestUtils.getGetUserUrl();
            // Blocking authenticated GET on the caller's thread; GetUserAsyncTask calls this
            // method from doInBackground, so it runs off the main thread there.
            HttpResultAuth httpResult = AuthJWTRequests.get(url, null);

            // The HTTP code is stored before the status check, so it travels with the result on
            // success and failure alike for the listener to inspect.
            result.httpCode = httpResult.getHTTPCode();

            if(!httpResult.is2XX()) {
                // A non-2XX body is turned into a localized message; createLocalizedErrorMessage
                // accepts a null body and then falls back to getErrorString.
                result.response = createLocalizedErrorMessage(httpResult.getJsonBody());
            } else {
                try {
                    final JSONObject jsonObject = httpResult.getJsonBody();
                    // A token in the body replaces the stored one before the user is rebuilt, so
                    // later authenticated calls pick up the refreshed JWT.
                    if(jsonObject.has("token"))
                        JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                    // Only a body carrying an id counts as a user. A 2XX body without id keeps the
                    // error string, and the call is reported as a failure.
                    if(jsonObject.has("id")) {
                        refreshUserWithJson(jsonObject);

                        // Save the social notifications token to the server
                        updatePushToken();
                        result.response = null;
                    }

                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                }
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Error while doInternCreate ", e);
        }

        return result;
    }

    /**
     * Create error message by lookup for the local error in
     * json {@param jsonBody}
     *
     * @param jsonBody which contains the server error message, if null default value is fetch {@link #getErrorString()}
     * @return full localized error message
     */
    private String createLocalizedErrorMessage(JSONObject jsonBody) {
        // Example: the body {"error_language_var":"k","error_code":"E1"} looks up key k with
        // fallback Languages.getSomethingWrongHappened() + " - E1". A body without these fields,
        // such as the {"stat":"ko"} object the tasks substitute for unreadable bodies, looks up
        // key "" with a fallback ending in " - ", because optString returns "" for missing keys.
        if(jsonBody != null) {
            // error_description is only written to the log; the user sees the localized text built
            // from error_language_var and error_code instead.
            GBLog.e(TAG, "error description " +  jsonBody.optString("error_description", "no description"));
            return getLocalizedMessage(jsonBody.optString("error_language_var"),
                    Languages.getSomethingWrongHappened() + " - " +jsonBody.optString("error_code")
            );
        }
        return getErrorString();
    }

    private String getLocalizedMessage(String key, String defaut) {
        // The key and fallback go to Languages.getLanguageByKey; when Utils.isStringValid rejects
        // defaut, getErrorString is used as the fallback instead.
        return Languages.getLanguageByKey(key, Utils.isStringValid(defaut) ? defaut : getErrorString());
    }

    /**
     * Blocks until the response is read, so it belongs on a worker thread. It posts the current
     * email and JWT through GBNetworkManager directly, not AuthJWTRequests. It returns true only
     * when a 2XX body holds a token that was saved; an HTTP failure, an unreadable body or a body
     * without token all return false.
     */
    public boolean doRefreshTokenSync() {
        try {
            String url = GBapiUserCommerceRequestUtils.getRefreshTokenUrl();
            HttpResult httpResult = GBNetworkManager.instance().post(url,GBapiUserCommerceRequestUtils.getHttpParamsForRefreshToken(GBAppUser.instance().getEmail(), JWTokenManager.instance().getCurrentJwToken()));

            if(!httpResult.is2XX()) {
                GBLog.w(TAG, "Impossible to doRefreshTokenSync");
                return false;
            }

            try {
                // The body is parsed from the raw download stream here, while the authenticated
                // calls elsewhere in this class read it through getJsonBody.
                final JSONObject jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                if(jsonObject.has("token")) {
                    JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                    return true;
                }
            } catch (Exception e) {
                GBLog.e(TAG, "error while parsing json while doRefreshTokenSync", e);
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Error while doRefreshTokenSync ", e);
        }
        return false;
    }

    /**
     * Gets a token for the anonymous session with a GET carrying getRefreshTokenAnonymHeaders and
     * no parameters. The contract matches doRefreshTokenSync: true only when a token from a 2XX
     * body was saved, false on any failure.
     */
    public boolean doRefreshAnonymJWToken() {
        try {
            String url = GBapiUserCommerceRequestUtils.getRefreshTokenAnonymUrl();
            Map<String, String> headers = GBapiUserCommerceRequestUtils.getRefreshTokenAnonymHeaders();
            final HttpResult result = GBNetworkManager.instance().get(url,
                    null, headers, -1);
            // The body is read before the status check, so the stream is consumed on failure too,
            // although only a 2XX body is parsed.
            String stream = Utils.getTextFromStream(result.getDownloadStream());

            if(!result.is2XX()) {
                GBLog.w(TAG, "Impossible to doRefreshTokenSync");
                return false;
            }

            try {
                final JSONObject jsonObject = new JSONObject(stream);
                if(jsonObject.has("token")) {
                    JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                    return true;
                }
            } catch (Exception e) {
                GBLog.e(TAG, "error while parsing json while doRefreshTokenSync", e);
            }

        } catch (Exception e) {
            GBLog.e(TAG, "Error while doRefreshTokenSync ", e);
        }
        return false;
    }

    private void updatePushToken() {
        // The device token is read from the stats preferences under the sandbox prefix; an empty
        // or invalid value means nothing is registered and no request is sent.
        String token = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("deviceToken", "");
        // If a push token exists, save it to the server
        if(Utils.isStringValid(token)) {
            // AsyncTask.execute must be called on the main thread. This method is also reached
            // from doGetUserAndGetError on a worker thread, so the task start is posted to the
            // main looper instead of executed in place.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(() -> new UpdatePushTokenAsyncTask().execute(token));
        }
    }

    /**
     * Blocks on the caller's thread. LogoutAsyncTask calls it from doInBackground before the
     * logout request, while the JWT is still stored, since doLocalLogout only clears it later in
     * onPostExecute. Failures are only logged, so logout continues either way.
     */
    private void deletePushTokenSynchronously() {
        try {
            String token = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("deviceToken", "");
            // If a push token exists, remove it from the server
            if(!Utils.isStringValid(token)) return;

            String url = GBapiUserCommerceRequestUtils.getUpdatePushTokenUrl();
            // Same body as the upload in UpdatePushTokenAsyncTask, built from the same token, but
            // sent as an authenticated DELETE to the same URL.
            HttpResultAuth httpResult = AuthJWTRequests.delete(url, GBapiUserCommerceRequestUtils.getJsonParamsForUpdatePushToken(token));
            if(!httpResult.is2XX())
                GBLog.e(TAG, "error while removing communication");
            else
                GBLog.i(TAG, "Communication mode removed successfully");

        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to do request for removing token", e);
        }
    }

    @Override
    protected void refreshUserWithJson(JSONObject json) {
        // Runs after the base refresh of the user. When the commerce module is activated, its
        // bridge then reloads payment services. Callers reach this from doInBackground, so it runs
        // on a worker thread.
        super.refreshUserWithJson(json);
        if(GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().loadPaymentServices();
        }
    }

    private void refreshCustomerStripeData(GBCustomerStripeData data){
        // Card data is attached only to a valid customer; otherwise it is dropped and only an
        // error is logged, while updateListCardsAPIRequest still returns null.
        if(GBAppUser.instance().isValidCustomer()) {
            GBAppUser.instance().getCustomer().setPaymentData(data);
        } else {
            GBLog.e(TAG, "refreshCustomerStripeData: Customer is not valid");
        }
    }

    /**
     * Update the customer's cards list.
     * This method must be called from a background thread.
     *
     * @return the error message, or null on success
     */
    public String updateListCardsAPIRequest(){
        // Same convention as the tasks: null means the list was refreshed, any other value is the
        // message to show. SetDefaultCardAsynckTask and DeleteCardAsynckTask call it as their last
        // step, so their outcome is the outcome of this reload.
        try {
            final HttpResultAuth result = AuthJWTRequests.get(GBapiUserCommerceRequestUtils.getCardsListUrl(), null);
            if(!result.is2XX()) {
                GBLog.w(TAG, "Impossible to do CardsListAsynckTask");
                try {
                    // If getJsonBody throws or returns null, the toString call fails and the catch
                    // below returns the generic error string instead of a localized one.
                    final JSONObject jsonBody = result.getJsonBody();
                    GBLog.d(TAG, jsonBody.toString());
                    return createLocalizedErrorMessage(result.getJsonBody());
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                    return getErrorString();
                }
            } else {
                final JSONObject jsonBody = result.getJsonBody();
                // A 2XX body helps only when it has a data object. That object is wrapped in
                // GBCustomerStripeData and stored on the customer, while a body without data is
                // reported as failure.
                if (jsonBody.has("data"))
                    refreshCustomerStripeData(new GBCustomerStripeData(jsonBody.optJSONObject("data")));
                else return getErrorString();
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
            return getErrorString();
        }

        return null;
    }

    /*********** INTERN ASYNCTASKS ***********/

    private class LoginAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Both references are weak so the task does not keep a screen's dialog or listener alive;
         * every later use checks for null or sits inside a try/catch.
         */
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;

        LoginAsyncTask(final Context context, GBApiUserListener listener) {
            // The dialog is built with the caller's Context; setCancelable(false) stops the user
            // from dismissing it while the login request is in flight.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);

            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            try {
                // show is wrapped in try/catch, so a collected reference or a context that can no
                // longer show windows is logged instead of crashing the task start.
                progressDialogRef.get().show();
            } catch (Exception e) { GBLog.e(TAG, e.getMessage(),e);}
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is the email and params[1] the password. Login goes through
                // GBNetworkManager directly, unlike the authenticated tasks, which use
                // AuthJWTRequests.
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(GBapiUserCommerceRequestUtils.getLoginUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForLogin(params[0], params[1]));

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do login");

                    try {
                        JSONObject jsonBody;
                        try {
                            jsonBody = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                        } catch (Exception e) {
                            // An unreadable error body is replaced by {"stat":"ko"}. It has no
                            // error fields, so the user gets the generic localized text followed
                            // by an empty error code.
                            jsonBody = new JSONObject("{\"stat\" : \"ko\"}");
                        }

                        return createLocalizedErrorMessage(jsonBody);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while login", e);
                    }
                } else {
                    try {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                        } catch (Exception e) {
                            // On a 2XX response the same fallback has neither token nor id, so
                            // control falls through to getErrorString and the login is reported as
                            // failed.
                            jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        // The token is saved before the user refresh, and both happen here on the
                        // worker thread, before onPostExecute runs on the main thread.
                        if(jsonObject.has("token"))
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        // Only a body with an id is a successful login. A body with a token but no
                        // id still has its token saved, yet ends in getErrorString.
                        if(jsonObject.has("id")) {
                            refreshUserWithJson(jsonObject);
                            return null;
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while login", e);
                    }
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while doInternCreate ", e);
            }

            // Reached after any exception and after any body without id, whether the status was
            // 2XX or not.
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // The dialog is dismissed before the listener check, so it closes even when the
            // listener has already been collected.
            if(progressDialogRef.get() != null)
                progressDialogRef.get().dismiss();
            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    // putInLoggedInState runs before the listener is told, so success handlers run
                    // after the manager has switched to the logged-in state.
                    putInLoggedInState();
                    // Stats manager for login event
                    if (ExternalStatsModuleManager.INSTANCE.isModuleActivated())
                        ExternalStatsModuleManager.INSTANCE.getBridgeImplementation().trackLogin(StatsManager.LoginOrSignupMethod.STANDARD.name);

                    listenerRef.get().onRequestSuccess();

                    // The upload starts after the listener callback. On the main thread, the
                    // handler post inside updatePushToken only defers the task start to a later
                    // loop pass.
                    updatePushToken();
                } else {
                    // showMessage is inherited from the base manager; the failure text is both
                    // shown to the user and passed on to the listener.
                    showMessage(errorMessage);
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class RegisterAsyncTask extends AsyncTask<String, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        /**
         * When set, this caller-built body replaces the email and password body entirely; it stays
         * null for the email and password constructor.
         */
        private JSONObject jsonParams;

        RegisterAsyncTask(final Context context, GBApiUserListener listener) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * This constructor creates no dialog and leaves progressDialogRef null; onPreExecute and
         * onPostExecute both check for that before touching it.
         */
        RegisterAsyncTask(final Context context, JSONObject json, GBApiUserListener listener) {
            jsonParams = json;
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef != null && progressDialogRef.get() != null) progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String registerUrl = GBapiUserCommerceRequestUtils.getRegisterUrl();
                // jsonParams takes priority when present; otherwise params[0] and params[1] are
                // the email and password from the execute call.
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(registerUrl, jsonParams != null ? jsonParams : GBapiUserCommerceRequestUtils.getJsonParamsForRegister(params[0], params[1]));

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do register");

                    try {
                        JSONObject jsonBody;
                        try {
                            String stream = Utils.getTextFromStream(httpResult.getDownloadStream());
                            jsonBody = new JSONObject(stream);
                        } catch (Exception e) {
                            // Same fallback as login: an unreadable error body becomes
                            // {"stat":"ko"}, giving the generic localized text with an empty code.
                            jsonBody = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        return createLocalizedErrorMessage(jsonBody);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while register", e);
                    }
                } else {
                    try {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                        } catch (Exception e) {
                            jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        // As with login, the token is saved first and the user is refreshed only
                        // when an id is present; a 2XX body without id ends as failure.
                        if(jsonObject.has("token"))
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        if(jsonObject.has("id")) {
                            refreshUserWithJson(jsonObject);
                            return null;
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while register", e);
                    }
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while register ", e);
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef != null && progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    // Same success sequence as login: logged-in state, then stats, listener and
                    // push token upload. The stats event is tracked as a sign-up instead.
                    putInLoggedInState();
                    // Stats manager for sign up event
                    if (ExternalStatsModuleManager.INSTANCE.isModuleActivated())
                        ExternalStatsModuleManager.INSTANCE.getBridgeImplementation().trackSignUp(StatsManager.LoginOrSignupMethod.STANDARD.name);

                    listenerRef.get().onRequestSuccess();

                    updatePushToken();
                } else {
                    showMessage(errorMessage);
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class LogoutAsyncTask extends AsyncTask<String, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;

        LogoutAsyncTask(final Context context, GBApiUserListener listener) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Remove the push token on the server
                deletePushTokenSynchronously();

                // The logout POST carries the email and JWT captured in doLogout, and is sent only
                // after the push token deletion above has returned.
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(GBapiUserCommerceRequestUtils.getLogoutUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForLogout(params[0], params[1]));

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do login");

                    try {
                        JSONObject jsonBody;
                        try {
                            jsonBody = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                        } catch (Exception e) {
                            jsonBody = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        GBLog.d(TAG, jsonBody.toString());
                        return createLocalizedErrorMessage(jsonBody);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while Logout", e);
                    }
                } else {
                    try {
                        // The success body is parsed only to be discarded: any 2XX makes the
                        // logout succeed, even when the body cannot be read.
                        new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                    } catch (Exception e) {
                        // An unreadable body does not make the logout fail
                    }
                    return null;
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while Logout ", e);
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // Local logout runs first, before the dialog and listener checks and whatever the
            // server answered, so local state is cleared even after a failed request.
            doLocalLogout();
            if(progressDialogRef != null && progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class GetUserAsyncTask extends AsyncTask<String, Void, GBUserAPIResponse> {
        private WeakReference<GBApiUserResponseListener> listenerRef;

        GetUserAsyncTask(GBApiUserResponseListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GBUserAPIResponse doInBackground(String... params) {
            // Delegates to doGetUserAndGetError, which already returns the full GBUserAPIResponse
            // with the HTTP code and response text.
            return doGetUserAndGetError();
        }

        @Override
        protected void onPostExecute(GBUserAPIResponse result) {
            if(listenerRef.get() != null) {
                // Success is decided only by whether response passes Utils.isStringValid; the same
                // result object, with its httpCode, goes to either callback.
                if(!Utils.isStringValid(result.response)) {
                    listenerRef.get().onRequestSuccess(result);
                } else {
                    listenerRef.get().onRequestFailed(result);
                }
            }
        }
    }

    private class SendForgotPasswordMailAsyncTask extends AsyncTask<String, Void, String> {
        private WeakReference<GBApiUserListener> apiUserListener;
        private WeakReference<ProgressDialog> progressDialogRef;

        SendForgotPasswordMailAsyncTask(Context context, GBApiUserListener listener) {
            apiUserListener = new WeakReference<>(listener);
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
        }

        @Override
        protected void onPreExecute() {
            if (progressDialogRef.get() != null) progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The request carries only the email and goes through GBNetworkManager, so no JWT
                // is involved in asking for the reset mail.
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(GBapiUserCommerceRequestUtils.getSendForgotMailUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForSendForgotMailUrl(params[0]));

                if (!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do SendForgotPasswordMailAsyncTask");

                    try {
                        JSONObject jsonBody;
                        try {
                            jsonBody = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                        } catch (Exception e) {
                            jsonBody = new JSONObject("{\"stat\" : \"ko\"}");
                        }
                        GBLog.d(TAG, jsonBody.toString());

                        return createLocalizedErrorMessage(jsonBody);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while send forgot", e);
                    }
                } else {
                    // Any 2XX counts as sent; the success body is not read at all.
                    return null;
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Error while send forgot ", e);
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            // Feedback is given twice: a short toast on the application context, which does not
            // depend on the calling screen, and the listener callback when it is still reachable.
            if (Utils.isStringValid(errorMessage)) {
                Toast.makeText(GBApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
                if (apiUserListener != null && apiUserListener.get() != null)
                    apiUserListener.get().onRequestFailed(errorMessage);
            } else {
                Toast.makeText(GBApplication.getAppContext(), Languages.getShopSuccessSendPassword(), Toast.LENGTH_SHORT).show();
                if (apiUserListener != null && apiUserListener.get() != null)
                    apiUserListener.get().onRequestSuccess();
            }
        }
    }

    private class ChangePasswordAsyncTask extends AsyncTask<String, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;

        ChangePasswordAsyncTask(final Context context, GBApiUserListener listener) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Authenticated POST whose body holds the current and the new password, in that
                // order, built by getJsonParamsForPasswordChange.
                HttpResultAuth httpResult = AuthJWTRequests.post(GBapiUserCommerceRequestUtils.getPasswordChangeUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForPasswordChange(params[0], params[1]));

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do ChangePasswordAsyncTask");

                    try {
                        // If getJsonBody throws or returns null, toString fails and the catch
                        // leads to getErrorString instead of a localized message.
                        GBLog.d(TAG, httpResult.getJsonBody().toString());

                        return createLocalizedErrorMessage(httpResult.getJsonBody());
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while ChangePasswordAsyncTask", e);
                    }
                } else {
                    final JSONObject jsonObject = httpResult.getJsonBody();
                    // A 2XX with a token keeps the session by storing the new JWT. Without one the
                    // local session is cleared, and in both cases the change is reported as
                    // success.
                    if(jsonObject.has("token"))
                        JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                    else doLocalLogout();
                    return null;
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while ChangePasswordAsyncTask ", e);
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }



    private class ResetPasswordAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        /**
         * The new password, user id and JWT are kept from the constructor because doInBackground
         * takes no varargs here.
         */
        private String newPassword;
        private String userId;
        private String jwt;

        ResetPasswordAsyncTask(final Context context, String newPassword, String userId, String jwt, GBApiUserListener listener) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
            listenerRef = new WeakReference<>(listener);
            this.newPassword = newPassword;
            this.userId = userId;
            this.jwt = jwt;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The body holds only newpwd; identity comes from the JWT and JWT-User-Id headers
                // built below, and userId is also part of the reset URL.
                JSONObject body = new JSONObject();
                body.put("newpwd", newPassword);

                Map<String, String> headers = new HashMap<>();
                headers.put("JWT", jwt);
                headers.put("JWT-User-Id", userId);

                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getResetPasswordUrl(userId), body, headers, -1);

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do ResetPasswordAsyncTask");

                    try {
                        GBLog.d(TAG, httpResult.getJsonBody().toString());

                        return createLocalizedErrorMessage(httpResult.getJsonBody());
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while ResetPasswordAsyncTask", e);
                    }
                } else {
                    // Any 2XX counts as a successful reset; the body is not read.
                    return null;
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while ResetPasswordAsyncTask ", e);
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    // After a successful reset the local session is cleared before the listener is
                    // told, so the success handler runs with no logged-in user.
                    doLocalLogout();
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class UpdateDefaultAddressAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String defaultAddress;
        /**
         * Passed through from the constructor into the PATCH body; doUpdateDefaultShippingAddress
         * supplies false.
         */
        private boolean isBilling;

        UpdateDefaultAddressAsyncTask(final Context context, GBApiUserListener listener, String address, boolean billing) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
            listenerRef = new WeakReference<>(listener);
            defaultAddress = address;
            isBilling = billing;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Authenticated PATCH to the customer URL whose body carries the chosen address id
                // and the billing flag.
                HttpResultAuth httpResult = AuthJWTRequests.patch(GBapiUserCommerceRequestUtils.getUpdateCustomerUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForUpdateDefaultAddress(defaultAddress, isBilling));

                if(!httpResult.is2XX()) {
                    return createLocalizedErrorMessage(httpResult.getJsonBody());
                } else {
                    try {
                        final JSONObject jsonObject = httpResult.getJsonBody();
                        if(jsonObject.has("token"))
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        if(jsonObject.has("id")) {
                            // The response is applied with refreshCustomerWithJson, not
                            // refreshUserWithJson, and success needs an id in the body, as with
                            // the other user updates.
                            refreshCustomerWithJson(jsonObject);
                            return null;
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    }
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while doInternCreate ", e);
                return getErrorString();
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class DeleteAddressAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        /**
         * Address id, used both in the delete URL and for removing the entry from the local user
         * afterwards.
         */
        private String address;

        DeleteAddressAsyncTask(final Context context, GBApiUserListener listener, String id, boolean isBilling) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);

            listenerRef = new WeakReference<>(listener);

            address = id;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpResultAuth httpResult = AuthJWTRequests.delete(GBapiUserCommerceRequestUtils.getAddressUrl(address), GBapiUserCommerceRequestUtils.getJsonParamsForDeleteAddress());

                if(!httpResult.is2XX()) {
                    return createLocalizedErrorMessage(httpResult.getJsonBody());
                } else {
                    try {
                        // The local removal and the cache save happen only after the server
                        // confirmed the delete, keeping the cached user in step with the server.
                        GBAppUser.instance().removeAddress(address, true);
                        saveUserInCache();
                        return null;
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while deleting address", e);
                    }
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while address ", e);
                return getErrorString();
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class AddAddressAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private final String firstName;
        private final String lastName;
        private final String company;
        private final String vatNumber;
        private String address;
        private final String address2;
        private final String zipcode;
        private final String city;
        private final String country;
        private final String state;

        public AddAddressAsyncTask(final Context context, GBApiUserListener listener, String firstname,
                                     String lastname, String company, String vatNumber, String address1, String address2, String zipcode,
                                     String city, String country, String state) {
            this.firstName = firstname;
            this.lastName = lastname;
            this.company = company;
            this.vatNumber = vatNumber;
            address = address1;
            this.address2 = address2;
            this.zipcode = zipcode;
            this.city = city;
            this.country = country;
            this.state = state;

            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);

            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // All address fields go into one authenticated POST body built by
                // getJsonParamsForAddAdress, with the trailing flag passed as true.
                HttpResultAuth httpResult = AuthJWTRequests.post(GBapiUserCommerceRequestUtils.getAddAddressUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForAddAdress(
                        firstName, lastName, company, vatNumber, address, address2, zipcode, city, country, state, true
                ));

                if(!httpResult.is2XX()) {
                    return createLocalizedErrorMessage(httpResult.getJsonBody());
                } else {
                    try {
                        // The new address from the response is added and cached first. A blocking
                        // user fetch through the shared manager then runs on this worker thread
                        // before success is returned.
                        GBAppUser.instance().addAddress(httpResult.getJsonBody());
                        saveUserInCache();
                        GBApiUserManager.instance().doGetuserSynchronously();
                        return null;
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while adding address", e);
                    }
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while adding address ", e);
                return getErrorString();
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class UpdateInfosAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String firstname;
        private String lastname;
        private String email;
        private String phoneNumber;
        private Calendar bday;

        UpdateInfosAsyncTask(final Context context, GBApiUserListener listener, String firstName,
                                     String lastName, String email, String phoneNumber, Calendar birthday) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
            listenerRef = new WeakReference<>(listener);
            this.firstname = firstName;
            this.lastname = lastName;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.bday = birthday;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Authenticated PATCH carrying every profile field at once; a 2XX response is
                // treated as a full user when it carries an id.
                HttpResultAuth httpResult = AuthJWTRequests.patch(GBapiUserCommerceRequestUtils.getUpdateUserUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForUpdateInfos(
                        firstname, lastname, email, phoneNumber, bday));

                if(!httpResult.is2XX()) {
                    return createLocalizedErrorMessage(httpResult.getJsonBody());
                } else {
                    try {
                        final JSONObject jsonObject = httpResult.getJsonBody();
                        // Same order as login: store any token, then refresh the user when an id
                        // is present; a 2XX body without id is reported as failure.
                        if(jsonObject.has("token"))
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        if(jsonObject.has("id")) {
                            refreshUserWithJson(jsonObject);
                            return null;
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while UpdateInfos", e);
                    }
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while UpdateInfos ", e);
                return getErrorString();
            }

            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    private class CardsListAsynckTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        /**
         * Held strongly, unlike the weak listener references in the other tasks, and cleared after
         * the single callback so the finished task no longer holds it.
         */
        private GBApiUserListener listenerRef;

        CardsListAsynckTask(final Context context, GBApiUserListener listener, boolean needToShowProgress) {
            // When needToShowProgress is false, progressDialogRef stays null, and both
            // onPreExecute and onPostExecute skip the dialog.
            if (needToShowProgress) {
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(Languages.getPullToRefreshLoading());
                progressDialog.setCancelable(false);
                this.progressDialogRef = new WeakReference<>(progressDialog);
            }
            this.listenerRef = listener;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialogRef != null)
                progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs the shared card-list reload; its null-or-message result decides which listener
            // callback fires.
            return updateListCardsAPIRequest();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (progressDialogRef != null && progressDialogRef.get() != null)
                progressDialogRef.get().dismiss();

            if (listenerRef != null) {
                if (!Utils.isStringValid(errorMessage)) {
                    listenerRef.onRequestSuccess();
                } else
                    listenerRef.onRequestFailed(errorMessage);
            }

            // Dropping the strong reference after the callback releases the listener.
            listenerRef = null;
        }
    }

    private class SetDefaultCardAsynckTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String sourceId;

        SetDefaultCardAsynckTask(final Context context, GBApiUserListener listener, String sourceId) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef = new WeakReference<>(progressDialog);
            this.listenerRef = new WeakReference<>(listener);
            this.sourceId = sourceId;
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef != null) progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Authenticated POST naming the chosen source id. A 2XX body is then parsed as a
                // CommerceAPIResponse of GBCustomerSource.
                HttpResultAuth httpResult = AuthJWTRequests.post(GBapiUserCommerceRequestUtils.getSetDefaultCardUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForSetDefaultCard(sourceId));

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do CardsListAsynckTask");

                    try {
                        GBLog.d(TAG, httpResult.getJsonBody().toString());

                        return createLocalizedErrorMessage(httpResult.getJsonBody());
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                        return getErrorString();
                    }
                } else {
                    CommerceAPIResponse<GBCustomerSource> response = new CommerceAPIResponse<>();
                    // Only a response that reports isSuccess moves on to the card reload; anything
                    // else gives the generic error string.
                    response.handleAPIResponse(httpResult, GBCustomerSource.class, false);
                    if(response.isSuccess()) {
                        // The final result is the reload's result. For example, if the default is
                        // set on the server but the reload fails, the listener still gets the
                        // reload's error.
                        return updateListCardsAPIRequest();
                    } else {
                        return getErrorString();
                    }
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
                return getErrorString();
            }
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef != null && progressDialogRef.get() != null) progressDialogRef.get().dismiss();

            // The listener is notified only if still reachable; the dialog check above runs first
            // whether or not it is.
            if(listenerRef.get() != null) {
                if(!Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                } else listenerRef.get().onRequestFailed(errorMessage);
            }
        }
    }

    private class DeleteCardAsynckTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String cardId;

        DeleteCardAsynckTask(final Context context, GBApiUserListener listener, String cardId) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Languages.getPullToRefreshLoading());
            progressDialog.setCancelable(false);
            this.progressDialogRef  = new WeakReference<>(progressDialog);
            this.listenerRef        = new WeakReference<>(listener);
            this.cardId             = cardId;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialogRef != null) progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Authenticated DELETE on the card's URL, with the request body taken from
                // getJsonParamsForDeleteAddress.
                HttpResultAuth httpResult = AuthJWTRequests.delete(GBapiUserCommerceRequestUtils.getDeleteCardUrl(cardId), GBapiUserCommerceRequestUtils.getJsonParamsForDeleteAddress());

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do CardsListAsynckTask");

                    try {
                        GBLog.d(TAG, httpResult.getJsonBody().toString());

                        return createLocalizedErrorMessage(httpResult.getJsonBody());
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                        return getErrorString();
                    }
                } else {
                    final JSONObject jsonObject = httpResult.getJsonBody();
                    jsonObject.toString();

                    // A 2XX body must contain data. The listener result then comes from reloading
                    // the card list, as in SetDefaultCardAsynckTask, and a body without data gives
                    // the generic error.
                    if(jsonObject.has("data"))
                        return updateListCardsAPIRequest();
                    else return getErrorString();
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
                return getErrorString();
            }
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (progressDialogRef != null && progressDialogRef.get() != null) progressDialogRef.get().dismiss();
            if (listenerRef != null && listenerRef.get() != null){
                if(!Utils.isStringValid(errorMessage)) listenerRef.get().onRequestSuccess();
                else listenerRef.get().onRequestFailed(errorMessage);
            }
        }
    }

    /**
     * Starts a setup-intent request with no dialog. The client secret reaches the caller through
     * responseClientSecretLiveData, and the listener only hears success or failure.
     */
    public void generateSetupIntentAPI(GBApiUserListener listenerRef, MutableLiveData<String> responseClientSecretLiveData){
        new GenerateSetupIntentAPIAsynckTask(listenerRef, responseClientSecretLiveData).execute();
    }

    private class GenerateSetupIntentAPIAsynckTask extends AsyncTask<Void, Void, String> {
        private WeakReference<GBApiUserListener> listenerRef;
        private MutableLiveData<String> clientSecretLiveData;
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute, which runs
         * after doInBackground has returned.
         */
        private String responseClientSecret;

        GenerateSetupIntentAPIAsynckTask(GBApiUserListener listenerRef, MutableLiveData<String> responseClientSecretLiveData){
            this.listenerRef = new WeakReference<>(listenerRef);
            this.clientSecretLiveData = responseClientSecretLiveData;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Authenticated POST whose body is an empty JSON object.
                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getSetupIntent(),
                        new JSONObject()
                );

                if(!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to do CardsListAsynckTask");

                    try {
                        GBLog.d(TAG, httpResult.getJsonBody().toString());

                        return createLocalizedErrorMessage(httpResult.getJsonBody());
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                        return getErrorString();
                    }
                } else {
                    // A missing client_secret makes optString return an empty string. When
                    // Utils.isStringValid rejects it, the task returns the generic error and the
                    // secret field stays unset.
                    String client_secret = httpResult.getJsonBody().optString("client_secret");
                    if (Utils.isStringValid(client_secret)) responseClientSecret = client_secret;
                    else return getErrorString();
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
                return getErrorString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (listenerRef.get() != null) {
                if (!Utils.isStringValid(errorMessage)) {
                    // LiveData.setValue must run on the main thread, which is where onPostExecute
                    // runs. The secret is published before the success callback, and only while
                    // the listener is reachable.
                    clientSecretLiveData.setValue(responseClientSecret);
                    listenerRef.get().onRequestSuccess();
                } else listenerRef.get().onRequestFailed(errorMessage);
            }
        }
    }

    /**
     * Fire-and-forget upload of the push token: no listener and no dialog, and the outcome is only
     * logged.
     */
    private class UpdatePushTokenAsyncTask extends AsyncTask<String, Void, Void> {
        UpdatePushTokenAsyncTask() {

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // params[0] is the device token read from the preferences in updatePushToken,
                // which is the only place this task is started.
                HttpResultAuth httpResult = AuthJWTRequests.post(GBapiUserCommerceRequestUtils.getUpdatePushTokenUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForUpdatePushToken(params[0]));

                if(!httpResult.is2XX())
                    GBLog.e(TAG, "error while updating communication");
                else
                    GBLog.i(TAG, "Communication mode updated successfully");

            } catch (Exception e) {
                GBLog.e(TAG, "Impossible to do request for updating token", e);
            }

            return null;
        }
    }
}
