package com.obvizo.v2.core.common.banner_message;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the message shown by each top banner. Every banner is identified by a banner id
 * ({@link #DEFAULT_BANNER_ID} when the screen does not give one); a BannerMessageView bound to that
 * id shows the current message of its LiveData and hides itself when the value is null.
 * Messages can be posted from any thread; a non-persistent message is hidden again after its
 * timeout.
 */
public class BannerMessageManager {

    private static final String TAG = BannerMessageManager.class.getSimpleName();

    /**
     * Id of the banner used when no id is given, by the manager and by a BannerMessageView that
     * never got one.
     */
    static final String DEFAULT_BANNER_ID = "";

    /**
     * Display time of a message that sets no timeout of its own.
     */
    private static final long DEFAULT_TIMEOUT = 4000L;

    /**
     * Code passed to the generic error text when a failed request carries neither a text nor a
     * positive error code.
     */
    private static final String GENERIC_ERROR_CODE = "-1000";

    public enum InfoBannerType {
        ERROR,
        WARNING,
        ORANGE_WARNING,
        SUCCESS
    }

    /**
     * One banner message: its text, its type (which gives the banner colour) and how long it
     * stays. A persistent message stays until it is hidden or replaced.
     */
    public static class BannerMessageData {

        private final String mMessage;
        private InfoBannerType mType;
        private boolean mIsPersistent;
        private long mTimeout = DEFAULT_TIMEOUT;

        /**
         * The type is ERROR until setType changes it.
         */
        public BannerMessageData(String message) {
            this(message, InfoBannerType.ERROR, false);
        }

        public BannerMessageData(String message, InfoBannerType type) {
            this(message, type, false);
        }

        public BannerMessageData(String message, InfoBannerType type, boolean isPersistent) {
            mMessage = message;
            mType = type;
            mIsPersistent = isPersistent;
        }

        public String getMessage() {
            return mMessage;
        }

        public InfoBannerType getType() {
            return mType;
        }

        public void setType(InfoBannerType type) {
            mType = type;
        }

        public boolean isPersistent() {
            return mIsPersistent;
        }

        public long getTimeout() {
            return mTimeout;
        }

        /**
         * Display time in milliseconds; ignored for a persistent message.
         */
        public void setTimeout(long timeout) {
            mTimeout = timeout;
        }
    }

    private static BannerMessageManager sInstance;

    private final Map<String, MutableLiveData<BannerMessageData>> mBannersLiveData = new HashMap<>();
    private final Map<String, Runnable> mPendingHides = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BannerMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new BannerMessageManager();
        }
        return sInstance;
    }

    private BannerMessageManager() {
    }

    /**
     * Returns the message LiveData of a banner, created on first use. A null bannerId means the
     * default banner.
     */
    public synchronized LiveData<BannerMessageData> attachBannerView(String bannerId) {
        return getBannerLiveData(bannerId);
    }

    private MutableLiveData<BannerMessageData> getBannerLiveData(String bannerId) {
        String key = bannerId != null ? bannerId : DEFAULT_BANNER_ID;
        MutableLiveData<BannerMessageData> liveData = mBannersLiveData.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            mBannersLiveData.put(key, liveData);
        }
        return liveData;
    }

    /**
     * Shows a message on the default banner.
     */
    public void displayMessage(BannerMessageData data) {
        displayMessage(DEFAULT_BANNER_ID, data);
    }

    /**
     * Shows a text of the given type on the default banner.
     */
    public void displayMessage(InfoBannerType type, String message) {
        displayMessage(DEFAULT_BANNER_ID, new BannerMessageData(message, type));
    }

    /**
     * Shows a message on the banner with that id. It replaces the message shown there, and the
     * hide timer of the previous message is dropped.
     */
    public synchronized void displayMessage(final String bannerId, BannerMessageData data) {
        final String key = bannerId != null ? bannerId : DEFAULT_BANNER_ID;
        cancelPendingHide(key);
        getBannerLiveData(key).postValue(data);

        if (data != null && !data.isPersistent()) {
            Runnable hide = new Runnable() {
                @Override
                public void run() {
                    hideMessage(key);
                }
            };
            mPendingHides.put(key, hide);
            mMainHandler.postDelayed(hide, data.getTimeout());
        }
    }

    /**
     * Hides the banner with that id.
     */
    public synchronized void hideMessage(String bannerId) {
        String key = bannerId != null ? bannerId : DEFAULT_BANNER_ID;
        cancelPendingHide(key);
        getBannerLiveData(key).postValue(null);
    }

    /**
     * Hides the default banner.
     */
    public void hideBanner() {
        hideMessage(DEFAULT_BANNER_ID);
    }

    /**
     * Shows the error of an API response on the default banner, or hides it when the response
     * carries no error.
     */
    public void onAPIResponse(ErrorAPIResponse errorResponse) {
        onAPIResponse(DEFAULT_BANNER_ID, errorResponse);
    }

    /**
     * Shows the error of an API response on the banner with that id, or hides the banner when the
     * response carries no error (a successful response has an ErrorAPIResponse with no text and
     * code -1). A null response is a request that failed without a readable body and shows the
     * generic error. Errors whose code is one of ignoredErrorCodes are not shown; the banner is
     * left as it is.
     */
    public void onAPIResponse(String bannerId, ErrorAPIResponse errorResponse, String... ignoredErrorCodes) {
        if (errorResponse == null) {
            displayMessage(bannerId, new BannerMessageData(Languages.getShopErrorGeneric(GENERIC_ERROR_CODE), InfoBannerType.ERROR));
            return;
        }

        String message = errorResponse.getLanguageString();
        boolean hasError = Utils.isStringValid(message) || errorResponse.errorCode > 0;
        if (!hasError) {
            hideMessage(bannerId);
            return;
        }

        if (ignoredErrorCodes != null && Arrays.asList(ignoredErrorCodes).contains(String.valueOf(errorResponse.errorCode))) {
            GBLog.d(TAG, "Error " + errorResponse.errorCode + " is not shown on banner " + bannerId);
            return;
        }

        if (!Utils.isStringValid(message)) {
            message = Languages.getShopErrorGeneric(String.valueOf(errorResponse.errorCode));
        }
        displayMessage(bannerId, new BannerMessageData(message, InfoBannerType.ERROR));
    }

    private void cancelPendingHide(String key) {
        Runnable pending = mPendingHides.remove(key);
        if (pending != null) {
            mMainHandler.removeCallbacks(pending);
        }
    }
}
