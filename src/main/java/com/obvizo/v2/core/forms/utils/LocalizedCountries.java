package com.obvizo.v2.core.forms.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The countries (ISO 3166 codes) with their names in the device language, for the country lists
 * of the forms.
 */
public class LocalizedCountries {

    /**
     * Built on first use and kept for the process, so names stay in the language that was the
     * default at that moment.
     */
    private static LocalizedCountries sInstance;

    private final List<String> mCountryNamesSorted = new ArrayList<>();
    private final Map<String, String> mCodesByName = new HashMap<>();

    private LocalizedCountries() {
        Locale displayLocale = Locale.getDefault();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(displayLocale);
            // When two codes share a display name, the map keeps only the last code, while the
            // sorted list holds the name twice.
            mCodesByName.put(name, code);
            mCountryNamesSorted.add(name);
        }
        // The Collator sorts by the display language's rules, so accented names sit next to their
        // base letter rather than after "Z" as plain String order would put them.
        Collections.sort(mCountryNamesSorted, Collator.getInstance(displayLocale));
    }

    public static synchronized LocalizedCountries getInstance() {
        if (sInstance == null) {
            sInstance = new LocalizedCountries();
        }
        return sInstance;
    }

    /**
     * The country names in the device language, in alphabetical order.
     */
    public List<String> getCountryNamesSorted() {
        // This is the shared list itself, so callers must not change it.
        return mCountryNamesSorted;
    }

    /**
     * The ISO code (upper case) of the country of this name, or "" for an unknown name.
     */
    public String getCodeByCountryName(String countryName) {
        String code = mCodesByName.get(countryName);
        return code != null ? code : "";
    }
}
