package com.obvizo.v2.core.data.models;

import org.json.JSONObject;

/**
 * An element of the settings that leads somewhere when tapped (a promo banner, a slide of a
 * navigation widget): its "link" object is a {@link GBLinkNavigation}.
 */
public class GBLinkNavigationElement {

    private final GBLinkNavigation mLink;
    private final String mTitle;
    private final String mDescription;
    private final boolean mButtonEnabled;
    private final String mButtonTitle;

    /**
     * @param json the element's settings; null, or an element without a "link", leads nowhere
     */
    public GBLinkNavigationElement(JSONObject json) {
        JSONObject link = json != null ? json.optJSONObject("link") : null;
        mLink = link != null ? new GBLinkNavigation(link) : null;
        mTitle = json != null ? json.optString("title", null) : null;
        mDescription = json != null ? json.optString("description", null) : null;
        mButtonEnabled = json != null && json.optBoolean("buttonenabled", false);
        mButtonTitle = json != null ? json.optString("buttontitle", null) : null;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The element's text under its title, or null when it has none.
     */
    public String getDescription() {
        return mDescription;
    }

    public boolean isButtonEnabled() {
        return mButtonEnabled;
    }

    public String getButtonTitle() {
        return mButtonTitle;
    }

    /**
     * The element's link, or null when it has none.
     */
    public GBLinkNavigation getLink() {
        return mLink;
    }
}
