package com.obvizo.v2.core.common.navbar.toolbar;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * One element of a section's navbar, as the settings describe it:
 * {"id": "...", "type": "NAVBAR_ELEMENT_BAG", "title": "...", "sectionid": "..."}.
 * "type" is the name of a {@link NavbarElementType}; "sectionid" is the section the element
 * opens (a bag element opens the bag section when it names none).
 */
public class GBNavbarElement {

    /**
     * Where the element is shown: ACTION_SHEET elements are the action buttons of the navbar's
     * toolbar.
     */
    public enum ElementType {
        ACTION_SHEET
    }

    /**
     * What the element does.
     */
    public enum NavbarElementType {
        /** Opens the bag section. */
        NAVBAR_ELEMENT_BAG,
        /** Opens the section it names. */
        NAVBAR_ELEMENT_SECTION,
        /** A type this app does not know; the element is not shown. */
        NAVBAR_ELEMENT_UNKNOWN
    }

    private final String mId;
    private final NavbarElementType mType;
    private final String mTitle;
    private final String mTargetSectionId;

    /**
     * @param json the element's settings, or null for an element missing from the settings
     * @param sectionId the section whose navbar holds the element
     * @param elementType where the element is shown
     */
    public GBNavbarElement(JSONObject json, String sectionId, ElementType elementType) {
        // An element missing from the settings is UNKNOWN, and the toolbar skips it.
        if (json == null) {
            mId = null;
            mType = NavbarElementType.NAVBAR_ELEMENT_UNKNOWN;
            mTitle = null;
            mTargetSectionId = null;
            return;
        }
        // The null fallback keeps an absent key distinct from an empty string.
        mId = json.optString("id", null);
        NavbarElementType type;
        try {
            // A missing type reads as the empty string, which valueOf rejects, so it also becomes
            // UNKNOWN; the case of the name must match.
            type = NavbarElementType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            type = NavbarElementType.NAVBAR_ELEMENT_UNKNOWN;
        }
        mType = type;
        mTitle = json.optString("title", null);
        String target = json.optString("sectionid", null);
        // Only a bag element falls back to the bag section. A section element without "sectionid"
        // keeps a null target, and the toolbar skips it.
        if (target == null && mType == NavbarElementType.NAVBAR_ELEMENT_BAG) {
            target = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG);
        }
        mTargetSectionId = target;
    }

    public String getId() {
        return mId;
    }

    public NavbarElementType getType() {
        return mType;
    }

    /**
     * The element's title; the title of the section it opens when the settings give none.
     */
    public String getTitle() {
        // The fallback title is looked up on every call, not stored.
        return mTitle != null ? mTitle : Settings.getGbsettingsSectionsTitle(mTargetSectionId);
    }

    /**
     * The section the element opens.
     */
    public String getTargetSectionId() {
        return mTargetSectionId;
    }
}
