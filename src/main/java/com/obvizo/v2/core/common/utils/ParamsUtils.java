package com.obvizo.v2.core.common.utils;

import android.text.TextUtils;

import java.util.Set;

/**
 * Helpers for request parameters.
 */
public class ParamsUtils {

    /**
     * Joins the values into one parameter value, comma separated: {"1", "3"} gives "1,3".
     */
    public static String getArrayParamsAsMultipleValues(Set<String> values) {
        // Values follow the set's iteration order, and an empty set gives an empty text.
        return TextUtils.join(",", values);
    }
}
