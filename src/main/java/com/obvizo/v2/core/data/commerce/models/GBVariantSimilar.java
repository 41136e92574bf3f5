package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A product suggested on a product page: its id (in {@code id}), the variant to open and what the
 * suggestion cell shows.
 */
public class GBVariantSimilar extends AbsCommerceBaseModel {

    /**
     * Picture of the suggestion.
     */
    public static class Thumbnails {
        private final String mUrl;

        Thumbnails(JSONObject json) {
            mUrl = optString(json, "url");
        }

        /**
         * Same address scheme as GBMedia.getMediaUrl.
         */
        public String getThumbnailUrl(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
            return GBMedia.buildImageUrl(mUrl, thumbFormat, imageSize);
        }
    }

    public int variantId;
    public String title;
    public double price;
    /**
     * Price before reduction; 0 when the product is not reduced.
     */
    public double compare_at;
    public Thumbnails thumbnails;

    public GBVariantSimilar(JSONObject json) {
        super(json);
        // Null JSON leaves variantId 0, title null, prices 0 and thumbnails null.
        if (json != null) {
            // A missing "variant_id" gives 0.
            variantId = json.optInt("variant_id");
            title = json.optString("title");
            price = json.optDouble("price", 0);
            compare_at = json.optDouble("compare_at", 0);
            JSONObject thumbnailsJson = json.optJSONObject("thumbnails");
            // Null when "thumbnails" is absent; callers check before building an image URL.
            thumbnails = thumbnailsJson != null ? new Thumbnails(thumbnailsJson) : null;
        }
    }
}
