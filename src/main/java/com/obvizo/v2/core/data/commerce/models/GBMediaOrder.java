package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * Picture of an ordered item, as kept with the order.
 */
public class GBMediaOrder extends AbsCommerceBaseModel {

    public String url;

    /**
     * When built from null, url stays null and getMediaUrl returns null.
     */
    public GBMediaOrder(JSONObject json) {
        super(json);
        if (json != null) {
            url = optString(json, "url");
        }
    }

    /**
     * Same address scheme as GBMedia.getMediaUrl.
     */
    public String getMediaUrl(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
        return GBMedia.buildImageUrl(url, thumbFormat, imageSize);
    }
}
