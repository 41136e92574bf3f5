package com.obvizo.v2.core.searchv4.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent searches of each search section, kept in the shared preferences, most recent first.
 */
public class RecentSearchManager {

    private static final String TAG = RecentSearchManager.class.getSimpleName();

    /**
     * Number of searches kept per section.
     */
    private static final int MAX_SEARCHES = 10;

    private static final String PREFERENCES_NAME = "recent_searches";

    private static RecentSearchManager sInstance;

    public static synchronized RecentSearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecentSearchManager();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        // One preferences file holds every section, with one key per section id.
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts a search at the top of the section's recent searches (moving it there if it was
     * already in the list, ignoring case). Blank searches are not kept.
     */
    public synchronized void putSearch(String sectionId, String search) {
        if (search == null || search.trim().isEmpty()) {
            return;
        }
        String term = search.trim();
        List<String> searches = getSearches(sectionId);
        // Walking backwards lets remove(i) run without skipping the next entry, and every
        // case-insensitive match goes.
        for (int i = searches.size() - 1; i >= 0; i--) {
            if (searches.get(i).equalsIgnoreCase(term)) {
                searches.remove(i);
            }
        }
        // The trimmed text with its newest casing is kept; e.g. "Sushi" followed by " sushi"
        // leaves only "sushi".
        searches.add(0, term);
        // With the cap of 10, an 11th search drops the oldest one.
        while (searches.size() > MAX_SEARCHES) {
            searches.remove(searches.size() - 1);
        }
        save(sectionId, searches);
    }

    /**
     * Removes a search from the section's recent searches (ignoring case).
     */
    public synchronized void removeSearch(String sectionId, String search) {
        List<String> searches = getSearches(sectionId);
        for (int i = searches.size() - 1; i >= 0; i--) {
            // The search is not trimmed here, so pass the stored form. A null search matches
            // nothing, and the list is saved again unchanged.
            if (searches.get(i).equalsIgnoreCase(search)) {
                searches.remove(i);
            }
        }
        save(sectionId, searches);
    }

    private void save(String sectionId, List<String> searches) {
        // apply() writes to disk later, but the in-memory preferences change at once, so the next
        // getSearches sees the new list.
        getPreferences().edit().putString(sectionId, new JSONArray(searches).toString()).apply();
    }

    /**
     * The section's recent searches, most recent first.
     */
    public synchronized List<String> getSearches(String sectionId) {
        // Each call builds a new list, so callers may change it freely.
        List<String> searches = new ArrayList<>();
        String stored = getPreferences().getString(sectionId, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    searches.add(array.getString(i));
                }
            } catch (JSONException e) {
                // An unreadable list counts as empty; the next search replaces it.
                GBLog.w(TAG, "Unreadable recent searches of " + sectionId);
            }
        }
        return searches;
    }
}
