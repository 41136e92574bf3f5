package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import org.json.JSONObject;

/**
 * Base of the user API client: the login state (kept in SharedPreferences with the JWT and the
 * last login used, so a session survives a restart), the shared instance and the operations a
 * user API implements. The commerce module provides the implementation
 * (ICommerceModuleInterface.generateAPIUserManager).
 */
public abstract class GBApiUserManager {

    /**
     * This file is separate from GBAppUser's stored user; it holds only the session flags and the
     * JWT.
     */
    private static final String PREFERENCES_NAME = "gb_user_api_preferences";
    private static final String KEY_JWT = "jwt";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LAST_VALID_LOGIN = "last_valid_login";
    private static final String KEY_HAS_SKIPPED = "has_skipped";

    public enum UserState {
        LOGGEDIN,
        LOGGEDOUT
    }

    /**
     * Outcome of a user request; failures carry a message to show.
     */
    public interface GBApiUserListener {
        void onRequestSuccess();

        void onRequestFailed(String error);
    }

    /**
     * Outcome of a user fetch, with the HTTP code and message.
     */
    public interface GBApiUserResponseListener {
        void onRequestSuccess(GBUserAPIResponse response);

        void onRequestFailed(GBUserAPIResponse response);
    }

    /**
     * Listener of the social logins that may ask for missing mandatory fields.
     */
    public interface GBSocialLoginApiUserListener extends GBApiUserListener {
    }

    /**
     * Result of a blocking user request: the error message (null on success) and the HTTP code.
     */
    public static class GBUserAPIResponse {
        public String response;
        public int httpCode;
    }

    /**
     * The shared instance, created by instance().
     */
    protected static GBApiUserManager mInstance;

    private final MutableLiveData<UserState> mUserStateLiveData;
    private boolean mIsLoggedIn;

    protected GBApiUserManager() {
        // The stored flag counts only together with a valid stored user; a flag left true without
        // a user starts logged out.
        mIsLoggedIn = getPreferences().getBoolean(KEY_LOGGED_IN, false) && GBAppUser.instance().isValid();
        // Starting with a value lets observers get the current state as soon as they subscribe.
        mUserStateLiveData = new MutableLiveData<>(mIsLoggedIn ? UserState.LOGGEDIN : UserState.LOGGEDOUT);
    }

    /**
     * The user API of the app, created by the commerce module on first use. Throws
     * IllegalStateException when the commerce module is not activated, since it is the only user
     * API.
     */
    public static synchronized GBApiUserManager instance() {
        // The exception is not cached, so a later call succeeds once the commerce module is
        // activated.
        if (mInstance == null) {
            if (!isCommerceAPI()) {
                throw new IllegalStateException("No user API: the commerce module is not activated");
            }
            // Constructing the implementation first runs this class's constructor, which reads the
            // stored login state and user.
            mInstance = GBCommerceModuleManager.getInstance().getBridgeImplementation().generateAPIUserManager();
        }
        return mInstance;
    }

    /**
     * True when users are handled by the commerce API (the commerce module is activated).
     */
    public static boolean isCommerceAPI() {
        return GBCommerceModuleManager.getInstance().isModuleActivated();
    }

    /************** Operations of a user API **************/

    public abstract void doInternLogin(Context context, String email, String password, GBApiUserListener caller);

    public abstract void doInternCreate(Context context, String name, String email, String password, GBApiUserListener caller);

    public abstract void doInternCreateWithAttribs(Context context, String email, String firstname, String name, JSONObject attribs, String phoneNumber, String phoneCountryCode, String internationalPhoneNumber, GBApiUserListener caller);

    public abstract void doIsAvailable(Context context, String email, GBApiUserListener caller);

    public abstract void doFacebookSocialLogin(Context context, GBApiUserListener caller, FacebookManager.GBUserFacebookProfile profile);

    public abstract void doFacebookSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener caller, FacebookManager.GBUserFacebookProfile profile);

    public abstract void doTwitterLogin(Context context, GBApiUserListener caller);

    public abstract void doTwitterSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener gbApiUserListener);

    public abstract void doSocialLoginWithMandatoryFieldsSecondStep(Context context, String userId, String login, String password, JSONObject customAttribs, String gender, GBApiUserListener caller);

    public abstract void doSaveProfileSettings(Context context, String email, String password, GBApiUserListener caller);

    public abstract void doUpdateUserAndUpdatePhoto(Context context, String title, String description, String authorName, JSONObject socialNetworks, JSONObject tags, String base64Photo, GBApiUserListener caller);

    public abstract void doUpdatePassword(Context context, String currentPassword, String newPassword, GBApiUserListener caller);

    public abstract void doResetPassword(Context context, String newPassword, String userId, String jwt, GBApiUserListener caller);

    public abstract void doForgotPassword(Context context, String email, GBApiUserListener caller);

    public abstract void showAndManageForgotPasswordDialog(Context context);

    public abstract void doLogout(Context context, GBApiUserListener caller);

    public abstract void doDelete(Context context, GBApiUserListener caller);

    public abstract void doGetuserAsync(GBApiUserResponseListener caller);

    /**
     * Blocking fetch of the user; the response message is null on success.
     */
    protected abstract GBUserAPIResponse doGetUserAndGetError();

    /**
     * Whether fetching the user makes sense now.
     */
    protected abstract boolean shouldGetUser();

    /**
     * Sends the device location; returns an error message or null.
     */
    protected abstract String doUpdateGeoloc();

    /**
     * Blocking fetch of the user, on the calling thread (which must not be the main thread).
     */
    public GBUserAPIResponse doGetuserSynchronously() {
        return doGetUserAndGetError();
    }

    /************** Login state **************/

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    /**
     * LOGGEDIN or LOGGEDOUT, changed by putInLoggedInState and doLocalLogout.
     */
    public LiveData<UserState> getUserStateLiveData() {
        return mUserStateLiveData;
    }

    /**
     * Marks the stored user as logged in: remembers their e-mail as the last valid login,
     * publishes LOGGEDIN and lets the commerce module reload the user's data.
     */
    protected void putInLoggedInState() {
        // The flag is set before publishing, so observers that call isLoggedIn() see true.
        mIsLoggedIn = true;
        getPreferences().edit()
                .putBoolean(KEY_LOGGED_IN, true)
                .putString(KEY_LAST_VALID_LOGIN, GBAppUser.instance().getEmail())
                .apply();
        publishUserState(UserState.LOGGEDIN);
    }

    /**
     * Ends the session on the device only: forgets the user, publishes LOGGEDOUT and lets the
     * commerce module reload the anonymous data.
     */
    public void doLocalLogout() {
        // Clearing and then saving removes the stored user, since save() drops it when it is not
        // valid. Without the save, a restart would load the old user back.
        GBAppUser.instance().clear();
        saveUserInCache();
        mIsLoggedIn = false;
        // The last valid login stays stored, so the login field can still be prefilled.
        getPreferences().edit().putBoolean(KEY_LOGGED_IN, false).apply();
        publishUserState(UserState.LOGGEDOUT);
    }

    /**
     * The e-mail of the last successful login, to prefill the login field; null before any.
     */
    public String getLastValidLogin() {
        return getPreferences().getString(KEY_LAST_VALID_LOGIN, null);
    }

    /**
     * Remembers that the user chose to go on without logging in.
     */
    public void setHasSkipped(boolean hasSkipped) {
        getPreferences().edit().putBoolean(KEY_HAS_SKIPPED, hasSkipped).apply();
    }

    /************** Stored session **************/

    /**
     * The stored JWT; "" when none is stored.
     */
    public String getSavedJWT() {
        // The default is "" rather than null, so test with isEmpty().
        return getPreferences().getString(KEY_JWT, "");
    }

    public void saveJWT(String jwt) {
        // A null jwt removes the key, after which getSavedJWT returns "".
        getPreferences().edit().putString(KEY_JWT, jwt).apply();
    }

    /**
     * Takes the user from the user API's JSON and stores it.
     */
    protected void refreshUserWithJson(JSONObject json) {
        GBAppUser.instance().refreshWithJson(json);
        // Saving right after the refresh keeps the stored copy equal to the one in memory.
        saveUserInCache();
    }

    /**
     * Takes the customer from the customer JSON and stores the user.
     */
    protected void refreshCustomerWithJson(JSONObject json) {
        GBAppUser.instance().refreshCustomerWithJson(json);
        saveUserInCache();
    }

    /**
     * Writes the current user to the device.
     */
    protected void saveUserInCache() {
        GBAppUser.instance().save();
    }

    /************** Messages **************/

    /**
     * The generic error message.
     */
    protected String getErrorString() {
        return Languages.getSomethingWrongHappened();
    }

    /**
     * Shows a message in a toast; must run on the main thread.
     */
    protected void showMessage(String message) {
        Toast.makeText(GBApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void publishUserState(UserState state) {
        // setValue is only allowed on the main thread. postValue delivers later, and of several
        // posts made before delivery only the last one arrives.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mUserStateLiveData.setValue(state);
        } else {
            mUserStateLiveData.postValue(state);
        }
        // The bridge is consulted only while the module is activated.
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().onUserStateChanged();
        }
    }

    private static SharedPreferences getPreferences() {
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
