package com.obvizo.v2.core.data.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A push notification the device received. The received pushes are kept in the shared
 * preferences, newest first, as {"message": "...", "date": 1700000000} objects (date in seconds
 * since 1970, UTC). Push delivery itself is an outside service: whatever receives a push stores it
 * with {@link #addReceivedPush(GBPush)}.
 */
public class GBPush {

    private static final String TAG = GBPush.class.getSimpleName();

    private static final String PREFERENCES_NAME = "received_pushs";
    private static final String KEY_PUSHS = "pushs";

    /**
     * Number of pushes kept; older ones are dropped.
     */
    private static final int MAX_PUSHS = 50;

    private final String mMessage;
    private final long mDateSeconds;

    public GBPush(String message, long dateSeconds) {
        mMessage = message;
        mDateSeconds = dateSeconds;
    }

    private static SharedPreferences getPreferences() {
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The pushes the device received, newest first.
     */
    public static synchronized List<GBPush> getReceivedPushs() {
        List<GBPush> pushs = new ArrayList<>();
        String stored = getPreferences().getString(KEY_PUSHS, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    pushs.add(new GBPush(json.optString("message", ""), json.optLong("date", 0L)));
                }
            } catch (JSONException e) {
                // An unreadable list counts as empty; the next push received replaces it.
                GBLog.w(TAG, "Unreadable received pushs");
            }
        }
        return pushs;
    }

    /**
     * Stores a push the device just received, at the top of the received pushes.
     */
    public static synchronized void addReceivedPush(GBPush push) {
        List<GBPush> pushs = getReceivedPushs();
        pushs.add(0, push);
        JSONArray array = new JSONArray();
        for (int i = 0; i < pushs.size() && i < MAX_PUSHS; i++) {
            try {
                array.put(new JSONObject().put("message", pushs.get(i).mMessage).put("date", pushs.get(i).mDateSeconds));
            } catch (JSONException e) {
                GBLog.e(TAG, "Impossible to store a push", e);
            }
        }
        getPreferences().edit().putString(KEY_PUSHS, array.toString()).apply();
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * The date and time the push was sent, in the device's date and time formats.
     */
    public String getFormattedDate(Context context) {
        Date date = new Date(mDateSeconds * 1000L);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
