package com.obvizo.v2.core.data.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A navigation link of the settings: {"sectionid": "...", "type": "..."}. A link without a type
 * (or of type {@link GBLinkNavigationType#TYPE_SECTION}) opens its section; any other type names a
 * screen of that section, for example "GBLinkTypeScreenMyOrders" for the orders of the profile
 * section.
 */
public class GBLinkNavigation implements Serializable {

    /**
     * The type of a navigation link, as written in the settings.
     */
    public static class GBLinkNavigationType implements Serializable {

        public static final String TYPE_SECTION = "GBLinkTypeSection";

        private final String mTypeValue;

        public GBLinkNavigationType(String typeValue) {
            mTypeValue = typeValue == null || typeValue.isEmpty() ? TYPE_SECTION : typeValue;
        }

        public String getTypeValue() {
            return mTypeValue;
        }

        /**
         * True when the link opens its section itself rather than a screen of it.
         */
        public boolean isSection() {
            return TYPE_SECTION.equalsIgnoreCase(mTypeValue);
        }
    }

    private final String mSectionid;
    private final GBLinkNavigationType mType;

    public GBLinkNavigation(JSONObject json) {
        mSectionid = json.optString("sectionid", null);
        mType = new GBLinkNavigationType(json.optString("type", null));
    }

    public String getSectionid() {
        return mSectionid;
    }

    public GBLinkNavigationType getType() {
        return mType;
    }
}
