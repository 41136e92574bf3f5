package com.obvizo.v2.core.data.commerce.models;

import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

import java.util.Locale;

/**
 * One image of the catalog (product slide, variant picture).
 */
public class GBMedia extends AbsCommerceBaseModel {

    /**
     * Address of the original image.
     */
    public String url;

    public GBMedia(JSONObject json) {
        super(json);
        if (json != null) {
            url = optString(json, "url");
        }
    }

    /**
     * Address of this image cropped to the format and scaled for the given share of the screen
     * width; see buildImageUrl.
     */
    public String getMediaUrl(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
        return buildImageUrl(url, thumbFormat, imageSize);
    }

    /**
     * Adds the image server's query parameters to an image address: "format" (the lower-case
     * thumb format, left out for ORIGINAL_RATIO) and "width" in pixels (the screen width, half
     * or a quarter of it, left out for ORIGINAL). For a 1080 px wide screen,
     * (".../11.png", SQUARE, HALFSCREEN_WIDTH) gives ".../11.png?format=square&width=540".
     * A null address stays null.
     */
    static String buildImageUrl(String url, SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
        if (url == null) {
            return null;
        }
        // Uri.Builder keeps any query the address already has, appends after it and encodes the
        // values.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (thumbFormat != null && thumbFormat != SettingsConstants.ThumbFormat.ORIGINAL_RATIO) {
            builder.appendQueryParameter("format", thumbFormat.name().toLowerCase(Locale.US));
        }
        int width = getWidthInPixels(imageSize);
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        return builder.build().toString();
    }

    /**
     * 0 for ORIGINAL (or no size), otherwise the matching share of the screen width.
     */
    private static int getWidthInPixels(CommonConstants.ImageSize imageSize) {
        if (imageSize == null) {
            return 0;
        }
        // The width is read on each call, so it follows the current orientation. The same image
        // can therefore give different addresses.
        int screenWidth = GBApplication.getAppResources().getDisplayMetrics().widthPixels;
        switch (imageSize) {
            case FULLSCREEN_WIDTH:
                return screenWidth;
            case HALFSCREEN_WIDTH:
                // Integer division rounds down: a 1081 px screen gives 540 for half and 270 for a
                // quarter.
                return screenWidth / 2;
            case QUARTERSCREEN_WIDTH:
                return screenWidth / 4;
            default:
                return 0;
        }
    }
}
