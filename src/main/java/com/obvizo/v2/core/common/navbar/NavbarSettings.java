package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Navbar settings: the shop-wide "navbar" object at the root of the asset, and the "navbar" object
 * of each section: {"buttoniconcolor": "#212121", "horizontalalign": "CENTER", "effect": 0,
 * "elements": [{"id": "bag", "type": "NAVBAR_ELEMENT_BAG"}]}.
 */
public class NavbarSettings {

    private static JSONObject navbar() {
        // Null when the settings have no root "navbar" object; the readers below receive it as is.
        return Settings.getSettingsJson().optJSONObject("navbar");
    }

    private static JSONObject sectionNavbar(String sectionId) {
        return SettingsReader.object(Settings.getSectionJson(sectionId), "navbar");
    }

    public static int getGbsettingsNavbarBackgroundcolor() {
        return SettingsReader.color(navbar(), "backgroundcolor", SettingsReader.COLOR_BACKGROUND);
    }

    /**
     * Font of the text buttons of the navbar (e.g. "Modify").
     */
    public static GBSettingsFont getGbsettingsNavbarActionbuttonTitlefont() {
        return SettingsReader.font(navbar(), "actionbutton.titlefont", 16, SettingsReader.COLOR_TEXT);
    }

    /**
     * Colour of the navbar icons of a section; the shop-wide one when the section has none.
     */
    public static int getGbsettingsSectionsNavbarButtoniconcolor(String sectionId) {
        // The section's value comes first, then the shop-wide value, then the default text colour.
        return SettingsReader.color(sectionNavbar(sectionId), "buttoniconcolor",
                SettingsReader.color(navbar(), "buttoniconcolor", SettingsReader.COLOR_TEXT));
    }

    /**
     * Alignment of the section title in the navbar.
     */
    public static HorizontalAlign getGbsettingsSectionsNavbarHorizontalalign(String sectionId) {
        return SettingsReader.enumValue(sectionNavbar(sectionId), "horizontalalign", HorizontalAlign.class, HorizontalAlign.CENTER);
    }

    /**
     * Navbar effect of a section: 0 for a plain navbar, 1 for a translucent one over the content.
     */
    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        // A section without "effect" gets 0, the plain navbar.
        return SettingsReader.integer(sectionNavbar(sectionId), "effect", 0);
    }

    /**
     * Ids of the section's navbar elements, in display order.
     */
    public static String[] getGbsettingsSectionsNavbarElementsOrder(String sectionId) {
        JSONArray elements = (JSONArray) SettingsReader.opt(sectionNavbar(sectionId), "elements");
        // A section with no "elements" array gives an empty array, not null.
        String[] ids = new String[elements != null ? elements.length() : 0];
        for (int i = 0; i < ids.length; i++) {
            // An element without an id gives an empty string, which matches no element lookup by a
            // real id.
            ids[i] = elements.optJSONObject(i).optString("id");
        }
        return ids;
    }

    /**
     * The navbar element object with this id, or null.
     */
    public static JSONObject getGbsettingsSectionNavbarElements(String sectionId, String elementId) {
        JSONArray elements = (JSONArray) SettingsReader.opt(sectionNavbar(sectionId), "elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            // The first element with the id wins. optString never returns null, so a null
            // elementId matches nothing.
            if (elements.optJSONObject(i).optString("id").equals(elementId)) {
                return elements.optJSONObject(i);
            }
        }
        return null;
    }
}
