package com.obvizo.v2.core.widgets;

import static com.obvizo.v2.data.SettingsReader.bool;
import static com.obvizo.v2.data.SettingsReader.button;
import static com.obvizo.v2.data.SettingsReader.color;
import static com.obvizo.v2.data.SettingsReader.commerceSource;
import static com.obvizo.v2.data.SettingsReader.enumValue;
import static com.obvizo.v2.data.SettingsReader.font;
import static com.obvizo.v2.data.SettingsReader.gradient;
import static com.obvizo.v2.data.SettingsReader.image;
import static com.obvizo.v2.data.SettingsReader.integer;
import static com.obvizo.v2.data.SettingsReader.object;
import static com.obvizo.v2.data.SettingsReader.opacity;
import static com.obvizo.v2.data.SettingsReader.string;
import static com.obvizo.v2.data.SettingsReader.strings;

import android.view.View;

import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the widgets of a widgets home. A WIDGETS section lists its widget ids in
 * "widgets"; each widget is an object of the root "widgets" object, keyed by its id:
 * {"type": 14, "template": 4, "title": "Spicy picks", "sectionid": "shop_spicy",
 *  "commercesource": {...}, "nbitems": 4, "headerenabled": true, ...}.
 * Types: 12 legal, 13 search, 14 catalog, 15 promo, 16 navigation. Catalog templates: 4 card,
 * 8 grid, 11 slideshow, 23 grid banner; promo template 2; navigation template 15; search template 2.
 */
public class WidgetsSettings {

    /**
     * Ids of the widgets of a widgets home section, top to bottom.
     */
    public static List<String> getGbsettingsSectionsWidgets(String sectionId) {
        // Order is kept, so the first id is the top widget.
        return strings(Settings.getSectionJson(sectionId), "widgets");
    }

    /**
     * The widget object, or null when no widget has this id.
     */
    public static JSONObject getGbsettingsWidgets(String widgetId) {
        // Every getter below looks the widget up again on each call; nothing in this class caches
        // it.
        return object(Settings.getSettingsJson(), "widgets." + widgetId);
    }

    /**
     * Widget family (12 legal, 13 search, 14 catalog, 15 promo, 16 navigation); 0 when unknown.
     */
    public static int getGbsettingsWidgetsType(String widgetId) {
        // The default 0 matches no type, so createWidgetLoader can only return a commerce module's
        // loader for it.
        return integer(getGbsettingsWidgets(widgetId), "type", 0);
    }

    /**
     * Template inside the widget family; 0 when unknown.
     */
    public static int getGbsettingsWidgetsTemplate(String widgetId) {
        return integer(getGbsettingsWidgets(widgetId), "template", 0);
    }

    /**
     * Title shown in the widget header.
     */
    public static String getGbsettingsWidgetsTitle(String widgetId) {
        // Null when missing, unlike the action button title, which defaults to "".
        return string(getGbsettingsWidgets(widgetId), "title", null);
    }

    public static boolean getGbsettingsWidgetsHeaderEnabled(String widgetId) {
        // Off unless the widget turns it on, so navigation widgets show no header by default.
        return bool(getGbsettingsWidgets(widgetId), "headerenabled", false);
    }

    /**
     * Section the widget leads to (its products open with this section's design).
     */
    public static String getGbsettingsWidgetsSectionid(String widgetId) {
        return string(getGbsettingsWidgets(widgetId), "sectionid", null);
    }

    // ---- catalog widgets and cell styles ----

    /**
     * What a catalog widget lists. A new object on each call.
     */
    public static GBCommerceSource getGbsettingsWidgetsCommercesource(String widgetId) {
        return commerceSource(getGbsettingsWidgets(widgetId), "commercesource");
    }

    public static int getGbsettingsWidgetsNbitems(String widgetId) {
        // Six products when the widget doesn't say.
        return integer(getGbsettingsWidgets(widgetId), "nbitems", 6);
    }

    /**
     * Number of lines of a grid widget (two products per line).
     */
    public static int getGbsettingsWidgetsNblines(String widgetId) {
        // Two lines by default, so 2 × 2 = 4 products in a grid.
        return integer(getGbsettingsWidgets(widgetId), "nblines", 2);
    }

    /**
     * True when the widget loads its products on its own instead of in the shared request.
     */
    public static boolean getGbsettingsWidgetsNotaggregate(String widgetId) {
        // False by default, so a widget joins the shared request unless it sets this.
        return bool(getGbsettingsWidgets(widgetId), "notaggregate", false);
    }

    public static GBSettingsButton getGbsettingsWidgetsMorebutton(String widgetId) {
        return button(getGbsettingsWidgets(widgetId), "morebutton");
    }

    public static boolean getGbsettingsWidgetsMorebuttonDisplay(String widgetId) {
        return bool(getGbsettingsWidgets(widgetId), "morebuttondisplay", false);
    }

    public static GBSettingsButton getGbsettingsWidgetsWidgetQuickBuyButton(String widgetId) {
        return button(getGbsettingsWidgets(widgetId), "quickbuybutton");
    }

    public static GBSettingsFont getGbsettingsWidgetsTitlefont(String widgetId) {
        // The title defaults to size 16, unlike the subtitle and price fonts, which use FONT_SIZE.
        return font(getGbsettingsWidgets(widgetId), "titlefont", 16, SettingsReader.COLOR_TEXT);
    }

    public static GBSettingsFont getGbsettingsWidgetsSubtitlefont(String widgetId) {
        return font(getGbsettingsWidgets(widgetId), "subtitlefont", SettingsReader.FONT_SIZE, SettingsReader.COLOR_TEXT_LIGHT);
    }

    public static ThumbFormat getGbsettingsWidgetsThumbformat(String widgetId) {
        // Square thumbnails when the widget sets none.
        return enumValue(getGbsettingsWidgets(widgetId), "thumbformat", ThumbFormat.class, ThumbFormat.SQUARE);
    }

    public static GBSettingsFont getGbsettingsWidgetSalepricefont(String widgetId) {
        return font(getGbsettingsWidgets(widgetId), "salepricefont", SettingsReader.FONT_SIZE, SettingsReader.COLOR_TEXT);
    }

    public static GBSettingsFont getGbsettingsWidgetStrikepricefont(String widgetId) {
        return font(getGbsettingsWidgets(widgetId), "strikepricefont", SettingsReader.FONT_SIZE, SettingsReader.COLOR_TEXT_LIGHT);
    }

    // ---- layout and colours ----

    public static HorizontalAlign getGbsettingsWidgetsHorizontalalign(String widgetId) {
        return enumValue(getGbsettingsWidgets(widgetId), "horizontalalign", HorizontalAlign.class, HorizontalAlign.LEFT);
    }

    /**
     * Text alignment (View.TEXT_ALIGNMENT_*) from "texthorizontalalign" LEFT / CENTER / RIGHT; the
     * given default when the widget has none.
     */
    public static int getGbsettingsWidgetsTextHorizontalalign(String widgetId, int defaultAlignment) {
        // The default is null, not LEFT, so that a missing value falls back to the caller's
        // default alignment.
        HorizontalAlign align = enumValue(getGbsettingsWidgets(widgetId), "texthorizontalalign", HorizontalAlign.class, null);
        if (align == null) {
            return defaultAlignment;
        }
        switch (align) {
            case CENTER:
                return View.TEXT_ALIGNMENT_CENTER;
            case RIGHT:
                // VIEW_END follows the layout direction: right in left-to-right layouts, left in
                // right-to-left ones.
                return View.TEXT_ALIGNMENT_VIEW_END;
            default:
                // LEFT maps to VIEW_START, so it also flips in right-to-left layouts.
                return View.TEXT_ALIGNMENT_VIEW_START;
        }
    }

    public static int getGbsettingsWidgetsWidgetbackgroundcolor(String widgetId) {
        // Falls back to the app background colour; the opacity is read separately and applied by
        // the caller.
        return color(getGbsettingsWidgets(widgetId), "widgetbackgroundcolor", SettingsReader.COLOR_BACKGROUND);
    }

    public static float getGbsettingsWidgetsWidgetbackgroundopacity(String widgetId) {
        return opacity(getGbsettingsWidgets(widgetId), "widgetbackgroundopacity");
    }

    public static GBSettingsImage getGbsettingsWidgetsWidgetbackgroundimage(String widgetId) {
        return image(getGbsettingsWidgets(widgetId), "widgetbackgroundimage");
    }

    public static int getGbsettingsWidgetsCellbackgroundcolor(String widgetId) {
        // Same fallback as the widget background. WidgetCommonBaseUIParameters keeps this value
        // without opacity in mCellBackgroundColor.
        return color(getGbsettingsWidgets(widgetId), "cellbackgroundcolor", SettingsReader.COLOR_BACKGROUND);
    }

    public static float getGbsettingsWidgetsCellbackgroundopacity(String widgetId) {
        return opacity(getGbsettingsWidgets(widgetId), "cellbackgroundopacity");
    }

    /**
     * Effect over the widget picture: 0 none, 1 gradient ("effectimagebackgroundcolorgradient"),
     * 2 dark overlay of "effectimageopacity".
     */
    public static int getGbsettingsWidgetsEffectimage(String widgetId) {
        return integer(getGbsettingsWidgets(widgetId), "effectimage", 0);
    }

    public static float getGbsettingsWidgetsEffectimageopacity(String widgetId) {
        return opacity(getGbsettingsWidgets(widgetId), "effectimageopacity");
    }

    public static GBSettingsGradient getGbsettingsWidgetsEffectimagebackgroundcolorgradient(String widgetId) {
        return gradient(getGbsettingsWidgets(widgetId), "effectimagebackgroundcolorgradient");
    }

    // ---- action button (promo, slideshow, navigation) ----

    public static GBSettingsButton getGbsettingsWidgetsActionbutton(String widgetId) {
        return button(getGbsettingsWidgets(widgetId), "actionbutton");
    }

    public static boolean getGbsettingsWidgetsActionbuttonDisplay(String widgetId) {
        return bool(getGbsettingsWidgets(widgetId), "actionbuttondisplay", false);
    }

    public static String getGbsettingsWidgetsActionbuttonTitle(String widgetId) {
        // Empty, not null, when missing.
        return string(getGbsettingsWidgets(widgetId), "actionbuttontitle", "");
    }

    // ---- search widget ----

    /**
     * Hint of the search field; the given text when the widget has none.
     */
    public static String getGbsettingsWidgetsPlaceholder(String widgetId, String defaultText) {
        // The caller's text is returned whenever the widget has no placeholder.
        return string(getGbsettingsWidgets(widgetId), "placeholder", defaultText);
    }

    public static int getGbsettingsWidgetsActionButtonColor(String widgetId) {
        // Defaults to the app's accent colour.
        return color(getGbsettingsWidgets(widgetId), "actionbuttoncolor", SettingsReader.COLOR_ACCENT);
    }

    // ---- promo and navigation widgets ----

    public static String getGbsettingsWidgetsPromobannertitle(String widgetId) {
        return string(getGbsettingsWidgets(widgetId), "promobannertitle", "");
    }

    /**
     * The link element of a promo banner: {"title", "description", "buttonenabled", "buttontitle",
     * "link": {"sectionid", "type"}}.
     */
    public static JSONObject getGbsettingsWidgetsPromobanner(String widgetId) {
        return object(getGbsettingsWidgets(widgetId), "promobanner");
    }

    /**
     * The link elements of a navigation widget, one per slide.
     */
    public static List<GBLinkNavigationElement> getGbsettingsWidgetsElements(String widgetId) {
        List<GBLinkNavigationElement> elements = new ArrayList<>();
        // A missing "elements" gives an empty list; a value that is not an array fails the cast.
        JSONArray array = (JSONArray) SettingsReader.opt(getGbsettingsWidgets(widgetId), "elements");
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // to the element as it stands.
            elements.add(new GBLinkNavigationElement(array.optJSONObject(i)));
        }
        return elements;
    }
}
