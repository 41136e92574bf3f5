/*
 * Static lookup of the design values of the shop screens. Each public getter names a path and a
 * default and passes them to a typed helper; the helper asks design() which JSON object to read
 * and then calls the matching SettingsReader method. design() chooses per value: the section's own
 * design.<key> object when it holds that exact path, otherwise the shop-wide design.<key> object,
 * so a section can override one value and inherit the rest. No state is kept, and every call reads
 * the settings JSON again.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.SettingsConstants.DisplayMode;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;

import org.json.JSONObject;

/**
 * Design values (fonts, colours, buttons, templates...) of the shop screens.
 *
 * Each screen family has a design type; its values live in an object named after the type
 * ("commerce", "productdetails", "bag", "profile", "search", "collectionlist", "tos"). A value is
 * looked up first in the section's own "design" object, then in the shop-wide "design" object at
 * the root of the asset, and a plain default is used when neither has it. Example:
 * "design": {"bag": {"separatorcolor": "#E0E0E0", "checkout": {"infos": {"titlefont": {...}}}}}
 * where getGbsettingsSectionsDesignCheckoutInfosTitlefont reads "checkout.infos.titlefont".
 */
public class DesignSettings {

    /**
     * Screen family whose design values are read.
     */
    public enum DesignType {
        /**
         * Reads design.commerce, and its template defaults to the catalog list-card template when
         * none is set.
         */
        COMMERCE("commerce", TemplateType.CATALOG_LIST_CARD),
        COMMERCE_BAG("bag", TemplateType.DEFAULT),
        COMMERCE_PRODUCTDETAILS("productdetails", TemplateType.DEFAULT),
        COMMERCE_PROFILE("profile", TemplateType.DEFAULT),
        COMMERCE_SEARCH("search", TemplateType.DEFAULT),
        /**
         * Reads design.collectionlist, and its template defaults to the classic collections
         * template.
         */
        COMMERCE_COLLECTIONLIST("collectionlist", TemplateType.COMMERCE_COLLECTIONS_CLASSIC),
        COMMERCE_TOS("tos", TemplateType.DEFAULT);

        /**
         * Appended to "design." to form the object path; COMMERCE_BAG, for example, reads
         * design.bag in both the section and the shop-wide JSON.
         */
        private final String mKey;
        /**
         * Used only by getGbsettingsSectionsDesignTemplate, as the fallback template of this type.
         */
        private final TemplateType mDefaultTemplate;

        DesignType(String key, TemplateType defaultTemplate) {
            mKey = key;
            mDefaultTemplate = defaultTemplate;
        }
    }

    /**
     * The colour and size fallbacks below alias SettingsReader's constants, so the shared defaults
     * are defined in one place.
     */
    private static final int TEXT = SettingsReader.COLOR_TEXT;
    private static final int TEXT_LIGHT = SettingsReader.COLOR_TEXT_LIGHT;
    private static final int BACKGROUND = SettingsReader.COLOR_BACKGROUND;
    private static final int SEPARATOR = SettingsReader.COLOR_SEPARATOR;
    private static final int ACCENT = SettingsReader.COLOR_ACCENT;
    /**
     * Defined here and not in SettingsReader; it is the fallback for the three option-selected
     * background colours (address, cards, checkout.infos).
     */
    private static final int SELECTED_BACKGROUND = 0xFFFFEBEE;
    private static final int FONT_SIZE = SettingsReader.FONT_SIZE;
    /**
     * Default size handed to title-like fonts (titles, page titles, block titles, empty-state
     * titles); other fonts get FONT_SIZE.
     */
    private static final int TITLE_SIZE = 16;

    // ==============================================================================
    // READERS
    // ==============================================================================

    /**
     * The design object that holds the value at path: the section's own one when it has the
     * value, else the shop-wide one.
     */
    private static JSONObject design(String sectionId, DesignType type, String path) {
        // The section's own design object for this type, read from the section JSON.
        JSONObject own = SettingsReader.object(Settings.getSectionJson(sectionId), "design." + type.mKey);
        // The test is on the full path. If a section's design.bag holds separatorcolor but not
        // checkout.infos.titlefont, then separatorcolor comes from the section and the title font
        // from the shop-wide design.bag. Any value found at the path in the section masks the
        // shop-wide one.
        return SettingsReader.opt(own, path) != null ? own : SettingsReader.object(Settings.getSettingsJson(), "design." + type.mKey);
    }

    /**
     * Each helper resolves the object for exactly the path it reads, so two getters of one screen,
     * or even a colour and its opacity, can come from different objects.
     */
    private static int color(String sectionId, DesignType type, String path, int defaultColor) {
        return SettingsReader.color(design(sectionId, type, path), path, defaultColor);
    }

    /**
     * No default argument: what an absent opacity gives is decided by SettingsReader.opacity.
     */
    private static float opacity(String sectionId, DesignType type, String path) {
        return SettingsReader.opacity(design(sectionId, type, path), path);
    }

    /**
     * The size and the colour defaults are passed separately, so a font can default to TITLE_SIZE
     * with TEXT_LIGHT or to FONT_SIZE with TEXT.
     */
    private static GBSettingsFont font(String sectionId, DesignType type, String path, int defaultSize, int defaultColor) {
        return SettingsReader.font(design(sectionId, type, path), path, defaultSize, defaultColor);
    }

    /**
     * No default argument; the styling of an absent button is left to SettingsReader.button.
     */
    private static GBSettingsButton button(String sectionId, DesignType type, String path) {
        return SettingsReader.button(design(sectionId, type, path), path);
    }

    /**
     * Like button(), this takes no default, and absence is handled by SettingsReader.gradient.
     */
    private static GBSettingsGradient gradient(String sectionId, DesignType type, String path) {
        return SettingsReader.gradient(design(sectionId, type, path), path);
    }

    private static boolean bool(String sectionId, DesignType type, String path, boolean defaultValue) {
        return SettingsReader.bool(design(sectionId, type, path), path, defaultValue);
    }

    /**
     * The default is the caller's int, for example 24 for showbagpopupdelay.
     */
    private static int integer(String sectionId, DesignType type, String path, int defaultValue) {
        return SettingsReader.integer(design(sectionId, type, path), path, defaultValue);
    }

    /**
     * The default may be null, as it is for pagetitle, so callers of such getters must accept
     * null.
     */
    private static String string(String sectionId, DesignType type, String path, String defaultValue) {
        return SettingsReader.string(design(sectionId, type, path), path, defaultValue);
    }

    /**
     * enumType and the default fix the return type; how the JSON text maps to a constant is up to
     * SettingsReader.enumValue.
     */
    private static <E extends Enum<E>> E enumValue(String sectionId, DesignType type, String path, Class<E> enumType, E defaultValue) {
        return SettingsReader.enumValue(design(sectionId, type, path), path, enumType, defaultValue);
    }

    // ==============================================================================
    // GETTERS (path of each value in the design object of its type)
    // ==============================================================================

    // ---- values of the screen itself ----

    public static GBSettingsButton getGbsettingsSectionsDesignAddtocartbutton(String sectionId, DesignType type) {
        // Path addtocartbutton at the top level of the type's design object.
        return button(sectionId, type, "addtocartbutton");
    }

    public static int getGbsettingsSectionsDesignBannerBackgroundColor(String sectionId, DesignType type) {
        // BACKGROUND is the fallback when neither object has bannerbackgroundcolor.
        return color(sectionId, type, "bannerbackgroundcolor", BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignBordercolor(String sectionId, DesignType type) {
        // Shares SEPARATOR as its fallback with separatorcolor, although the two are separate
        // keys.
        return color(sectionId, type, "bordercolor", SEPARATOR);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignBuybutton(String sectionId, DesignType type) {
        return button(sectionId, type, "buybutton");
    }

    public static boolean getGbsettingsSectionsDesignBuyButtonFloatingEnabled(String sectionId, DesignType type) {
        // Off unless one of the design objects sets buybuttonfloatingenabled.
        return bool(sectionId, type, "buybuttonfloatingenabled", false);
    }

    public static int getGbsettingsSectionsDesignClosePopupIconColor(String sectionId, DesignType type) {
        // Falls back to TEXT_LIGHT, the muted text colour, rather than the accent.
        return color(sectionId, type, "closepopupiconcolor", TEXT_LIGHT);
    }

    public static String getGbsettingsSectionsDesignCustomcss(String sectionId, DesignType type) {
        // The default is an empty string, unlike pagetitle's null.
        return string(sectionId, type, "customcss", "");
    }

    public static int getGbsettingsSectionsDesignDropdowncolor(String sectionId, DesignType type) {
        // Falls back to ACCENT.
        return color(sectionId, type, "dropdowncolor", ACCENT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignHeadertitlefont(String sectionId, DesignType type) {
        // Title-size font in TEXT colour when absent.
        return font(sectionId, type, "headertitlefont", TITLE_SIZE, TEXT);
    }

    public static HorizontalAlign getGbsettingsSectionsDesignHorizontalAlign(String sectionId, DesignType type) {
        // Enum form with LEFT as its default; textalign and titlealign hold the same idea as plain
        // strings with "left".
        return enumValue(sectionId, type, "horizontalalign", HorizontalAlign.class, HorizontalAlign.LEFT);
    }

    public static int getGbsettingsSectionsDesignLinkcolor(String sectionId, DesignType type) {
        // Link colour falls back to ACCENT, while linkfont's own colour default is TEXT; the two
        // are read from separate keys.
        return color(sectionId, type, "linkcolor", ACCENT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignLinkfont(String sectionId, DesignType type) {
        return font(sectionId, type, "linkfont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND when absent; the opacity is read separately through listbackgroundopacity.
        return color(sectionId, type, "listbackgroundcolor", BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(String sectionId, DesignType type) {
        // The colour and the opacity are resolved independently: a section that sets only
        // listbackgroundcolor gets its own colour with the shop-wide opacity, and
        // UiUtils.addOpacity merges the two.
        return UiUtils.addOpacity(color(sectionId, type, "listbackgroundcolor", BACKGROUND), opacity(sectionId, type, "listbackgroundopacity"));
    }

    public static float getGbsettingsSectionsDesignListbackgroundopacity(String sectionId, DesignType type) {
        return opacity(sectionId, type, "listbackgroundopacity");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignNoStockFont(String sectionId, DesignType type) {
        // Body-size font in TEXT colour when absent.
        return font(sectionId, type, "nostockfont", FONT_SIZE, TEXT);
    }

    public static String getGbsettingsSectionsDesignPagetitle(String sectionId, DesignType type) {
        // The default is null, so an unset page title returns null.
        return string(sectionId, type, "pagetitle", null);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPagetitlefont(String sectionId, DesignType type) {
        // Title-size font, like the other page title fonts below.
        return font(sectionId, type, "pagetitlefont", TITLE_SIZE, TEXT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignPaynowbutton(String sectionId, DesignType type) {
        return button(sectionId, type, "paynowbutton");
    }

    public static boolean getGbsettingsSectionsDesignPopupReminderEnabled(String sectionId, DesignType type) {
        // Off unless popupreminderenabled is set.
        return bool(sectionId, type, "popupreminderenabled", false);
    }

    public static int getGbsettingsSectionsDesignQuantityBackgroundColor(String sectionId, DesignType type) {
        // BACKGROUND fallback; quantitycolor has its own ACCENT fallback.
        return color(sectionId, type, "quantitybackgroundcolor", BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignQuantitycolor(String sectionId, DesignType type) {
        return color(sectionId, type, "quantitycolor", ACCENT);
    }

    public static boolean getGbsettingsSectionsDesignQuantityEnabled(String sectionId, DesignType type) {
        // Off unless quantityenabled is set.
        return bool(sectionId, type, "quantityenabled", false);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignQuickBuyButton(String sectionId, DesignType type) {
        return button(sectionId, type, "quickbuybutton");
    }

    public static boolean getGbsettingsSectionsDesignQuickBuyEnabled(String sectionId, DesignType type) {
        // Off unless quickbuyenabled is set; the style of the quick-buy button itself is read from
        // quickbuybutton.
        return bool(sectionId, type, "quickbuyenabled", false);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSalePriceFont(String sectionId, DesignType type) {
        // The sale price defaults to TEXT, while the strike price defaults to TEXT_LIGHT.
        return font(sectionId, type, "salepricefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignSeeBagButton(String sectionId, DesignType type) {
        return button(sectionId, type, "seebagbutton");
    }

    public static int getGbsettingsSectionsDesignSeparatorcolor(String sectionId, DesignType type) {
        // Falls back to SEPARATOR.
        return color(sectionId, type, "separatorcolor", SEPARATOR);
    }

    public static SeparatorType getGbsettingsSectionsDesignSeparatortype(String sectionId, DesignType type) {
        // FULL when no separatortype is set.
        return enumValue(sectionId, type, "separatortype", SeparatorType.class, SeparatorType.FULL);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignSharebutton(String sectionId, DesignType type) {
        return button(sectionId, type, "sharebutton");
    }

    public static boolean getGbsettingsSectionsDesignSharingenabled(String sectionId, DesignType type) {
        // Off unless sharingenabled is set; the share button style is read from sharebutton.
        return bool(sectionId, type, "sharingenabled", false);
    }

    public static int getGbsettingsSectionsDesignShowBagPopupDelay(String sectionId, DesignType type) {
        // The default is 24 when neither object has showbagpopupdelay.
        return integer(sectionId, type, "showbagpopupdelay", 24);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignStrikePriceFont(String sectionId, DesignType type) {
        // Body size with the muted TEXT_LIGHT colour as its default.
        return font(sectionId, type, "strikepricefont", FONT_SIZE, TEXT_LIGHT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSubtitlefont(String sectionId, DesignType type) {
        return font(sectionId, type, "subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSubtotalpricefont(String sectionId, DesignType type) {
        // Body-size default like the other price fonts.
        return font(sectionId, type, "subtotalpricefont", FONT_SIZE, TEXT);
    }

    public static TemplateType getGbsettingsSectionsDesignTemplate(String sectionId, DesignType type) {
        // The only getter whose default depends on the type: COMMERCE_COLLECTIONLIST with no
        // template gives COMMERCE_COLLECTIONS_CLASSIC, and COMMERCE_BAG gives DEFAULT.
        return enumValue(sectionId, type, "template", TemplateType.class, type.mDefaultTemplate);
    }

    public static String getGbsettingsSectionsDesignTextalign(String sectionId, DesignType type) {
        // A string, not an enum; "left" when absent.
        return string(sectionId, type, "textalign", "left");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignTextfont(String sectionId, DesignType type) {
        // Body-size font in TEXT when absent.
        return font(sectionId, type, "textfont", FONT_SIZE, TEXT);
    }

    public static ThumbFormat getGbsettingsSectionsDesignThumbformat(String sectionId, DesignType type) {
        // SQUARE when no thumbformat is set.
        return enumValue(sectionId, type, "thumbformat", ThumbFormat.class, ThumbFormat.SQUARE);
    }

    public static String getGbsettingsSectionsDesignTitlealign(String sectionId, DesignType type) {
        // A string with "left" as its default, like textalign.
        return string(sectionId, type, "titlealign", "left");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignTitlefont(String sectionId, DesignType type) {
        // Title-size font in TEXT when absent.
        return font(sectionId, type, "titlefont", TITLE_SIZE, TEXT);
    }

    // ---- address ----

    public static GBSettingsButton getGbsettingsSectionsDesignAddressAddbutton(String sectionId, DesignType type) {
        // Nested path address.addbutton: a section whose design object has an address object
        // without addbutton still takes the shop-wide button, because the check is on the full
        // path.
        return button(sectionId, type, "address.addbutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressInfosfont(String sectionId, DesignType type) {
        // Body-size default for the address info lines.
        return font(sectionId, type, "address.infosfont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignAddressListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback, with the opacity read separately under
        // address.listbackgroundopacity.
        return color(sectionId, type, "address.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignAddressListbackgroundopacity(String sectionId, DesignType type) {
        // No default argument, like every opacity getter.
        return opacity(sectionId, type, "address.listbackgroundopacity");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddressNoaddressaddbutton(String sectionId, DesignType type) {
        // Button shown in the empty state, read from its own key apart from address.addbutton.
        return button(sectionId, type, "address.noaddressaddbutton");
    }

    public static int getGbsettingsSectionsDesignAddressNoaddressiconcolor(String sectionId, DesignType type) {
        // TEXT_LIGHT fallback for the empty-state icon.
        return color(sectionId, type, "address.noaddressiconcolor", TEXT_LIGHT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressNoaddresstitlefont(String sectionId, DesignType type) {
        // Title-size default for the empty-state title.
        return font(sectionId, type, "address.noaddresstitlefont", TITLE_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignAddressOptionbackgroundcolor(String sectionId, DesignType type) {
        // Option background falls back to BACKGROUND, while the selected option falls back to
        // SELECTED_BACKGROUND.
        return color(sectionId, type, "address.optionbackgroundcolor", BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignAddressOptionbordercolor(String sectionId, DesignType type) {
        // SEPARATOR fallback for the option outline.
        return color(sectionId, type, "address.optionbordercolor", SEPARATOR);
    }

    public static int getGbsettingsSectionsDesignAddressOptionradiocolor(String sectionId, DesignType type) {
        // An unselected radio falls back to TEXT_LIGHT and a selected one to ACCENT.
        return color(sectionId, type, "address.optionradiocolor", TEXT_LIGHT);
    }

    public static int getGbsettingsSectionsDesignAddressOptionselectedbackgroundcolor(String sectionId, DesignType type) {
        // SELECTED_BACKGROUND fallback, one of its three uses.
        return color(sectionId, type, "address.optionselectedbackgroundcolor", SELECTED_BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignAddressOptionselectedradiocolor(String sectionId, DesignType type) {
        // ACCENT fallback for a selected radio.
        return color(sectionId, type, "address.optionselectedradiocolor", ACCENT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressPagetitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "address.pagetitlefont", TITLE_SIZE, TEXT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddressSavebutton(String sectionId, DesignType type) {
        // Read under address.savebutton; no default argument.
        return button(sectionId, type, "address.savebutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressSubtitlefont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "address.subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressTextfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "address.textfont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignAddressTextoptioncolor(String sectionId, DesignType type) {
        // Option text falls back to TEXT and selected option text to ACCENT.
        return color(sectionId, type, "address.textoptioncolor", TEXT);
    }

    public static int getGbsettingsSectionsDesignAddressTextoptionselectedcolor(String sectionId, DesignType type) {
        // ACCENT fallback for the selected option text.
        return color(sectionId, type, "address.textoptionselectedcolor", ACCENT);
    }

    // ---- cards ----

    public static GBSettingsButton getGbsettingsSectionsDesignCardsAddbutton(String sectionId, DesignType type) {
        // Nested path cards.addbutton, resolved on its own like the address paths.
        return button(sectionId, type, "cards.addbutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsInfosfont(String sectionId, DesignType type) {
        // Body-size default for the card info lines.
        return font(sectionId, type, "cards.infosfont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignCardsListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback; the matching opacity follows.
        return color(sectionId, type, "cards.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignCardsListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity read under cards.listbackgroundopacity.
        return opacity(sectionId, type, "cards.listbackgroundopacity");
    }

    public static int getGbsettingsSectionsDesignCardsNocardiconcolor(String sectionId, DesignType type) {
        // TEXT_LIGHT fallback for the empty-state icon, read from the singular key
        // nocardiconcolor.
        return color(sectionId, type, "cards.nocardiconcolor", TEXT_LIGHT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCardsNocardsaddbutton(String sectionId, DesignType type) {
        // The empty-state button is read from the plural key nocardsaddbutton, so the JSON must
        // use that spelling.
        return button(sectionId, type, "cards.nocardsaddbutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsNocardtitlefont(String sectionId, DesignType type) {
        // Title-size default, read from the singular key nocardtitlefont.
        return font(sectionId, type, "cards.nocardtitlefont", TITLE_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignCardsOptionbordercolor(String sectionId, DesignType type) {
        // SEPARATOR fallback for the card option outline.
        return color(sectionId, type, "cards.optionbordercolor", SEPARATOR);
    }

    public static int getGbsettingsSectionsDesignCardsOptionradiocolor(String sectionId, DesignType type) {
        // TEXT_LIGHT fallback for an unselected radio.
        return color(sectionId, type, "cards.optionradiocolor", TEXT_LIGHT);
    }

    public static int getGbsettingsSectionsDesignCardsOptionselectedbackgroundcolor(String sectionId, DesignType type) {
        // SELECTED_BACKGROUND fallback, one of its three uses.
        return color(sectionId, type, "cards.optionselectedbackgroundcolor", SELECTED_BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignCardsOptionselectedradiocolor(String sectionId, DesignType type) {
        // ACCENT fallback for a selected radio.
        return color(sectionId, type, "cards.optionselectedradiocolor", ACCENT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsPagetitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "cards.pagetitlefont", TITLE_SIZE, TEXT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCardsSavebutton(String sectionId, DesignType type) {
        // Read under cards.savebutton.
        return button(sectionId, type, "cards.savebutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsSubtitlefont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "cards.subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsTextfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "cards.textfont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignCardsTextoptionselectedcolor(String sectionId, DesignType type) {
        // ACCENT fallback for the selected card text.
        return color(sectionId, type, "cards.textoptionselectedcolor", ACCENT);
    }

    // ---- checkout.confirm ----

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutConfirmHomebutton(String sectionId, DesignType type) {
        // Two levels deep: checkout.confirm.homebutton inside the type's design object.
        return button(sectionId, type, "checkout.confirm.homebutton");
    }

    public static int getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback; no opacity getter exists for the confirm screen.
        return color(sectionId, type, "checkout.confirm.listbackgroundcolor", BACKGROUND);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "checkout.confirm.subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTextfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "checkout.confirm.textfont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "checkout.confirm.titlefont", TITLE_SIZE, TEXT);
    }

    // ---- checkout.infos ----

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosApplybutton(String sectionId, DesignType type) {
        // Read from checkout.infos.applybutton; like every checkout.infos getter, it is resolved
        // separately from its neighbours.
        return button(sectionId, type, "checkout.infos.applybutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(String sectionId, DesignType type) {
        // Title-size default for the block titles.
        return font(sectionId, type, "checkout.infos.blocktitlefont", TITLE_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback for the button area.
        return color(sectionId, type, "checkout.infos.buttonbackgroundcolor", BACKGROUND);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(String sectionId, DesignType type) {
        // Read from checkout.infos.customerbutton.
        return button(sectionId, type, "checkout.infos.customerbutton");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosHintcolor(String sectionId, DesignType type) {
        // Input hints fall back to TEXT_LIGHT.
        return color(sectionId, type, "checkout.infos.hintcolor", TEXT_LIGHT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback; the opacity is read from the next key.
        return color(sectionId, type, "checkout.infos.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity under checkout.infos.listbackgroundopacity.
        return opacity(sectionId, type, "checkout.infos.listbackgroundopacity");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifybutton(String sectionId, DesignType type) {
        // The modify button and the modify-card button use separate keys.
        return button(sectionId, type, "checkout.infos.modifybutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(String sectionId, DesignType type) {
        // Read from checkout.infos.modifycardbutton.
        return button(sectionId, type, "checkout.infos.modifycardbutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(String sectionId, DesignType type) {
        // Read from checkout.infos.newaddressbutton.
        return button(sectionId, type, "checkout.infos.newaddressbutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(String sectionId, DesignType type) {
        // Read from checkout.infos.newcardbutton.
        return button(sectionId, type, "checkout.infos.newcardbutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(String sectionId, DesignType type) {
        // Read from checkout.infos.oneclickbutton.
        return button(sectionId, type, "checkout.infos.oneclickbutton");
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(String sectionId, DesignType type) {
        // Option background falls back to BACKGROUND.
        return color(sectionId, type, "checkout.infos.optionbackgroundcolor", BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(String sectionId, DesignType type) {
        // SEPARATOR fallback for the option outline.
        return color(sectionId, type, "checkout.infos.optionbordercolor", SEPARATOR);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(String sectionId, DesignType type) {
        // TEXT_LIGHT fallback for an unselected radio; this block has no selected-radio key.
        return color(sectionId, type, "checkout.infos.optionradiocolor", TEXT_LIGHT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(String sectionId, DesignType type) {
        // SELECTED_BACKGROUND fallback, the third of its uses.
        return color(sectionId, type, "checkout.infos.optionselectedbackgroundcolor", SELECTED_BACKGROUND);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(String sectionId, DesignType type) {
        // TEXT fallback for payment field text.
        return color(sectionId, type, "checkout.infos.paymentfieldtextcolor", TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSalepricefont(String sectionId, DesignType type) {
        // Body-size default for the sale price.
        return font(sectionId, type, "checkout.infos.salepricefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(String sectionId, DesignType type) {
        // Read from checkout.infos.saveaddressbutton.
        return button(sectionId, type, "checkout.infos.saveaddressbutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "checkout.infos.subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTextfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "checkout.infos.textfont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(String sectionId, DesignType type) {
        // The option text falls back to TEXT and the selected one to ACCENT, in the same way as
        // the option titles below.
        return color(sectionId, type, "checkout.infos.textoptioncolor", TEXT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(String sectionId, DesignType type) {
        // ACCENT fallback.
        return color(sectionId, type, "checkout.infos.textoptionselectedcolor", ACCENT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "checkout.infos.titlefont", TITLE_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(String sectionId, DesignType type) {
        // TEXT fallback for an unselected option title.
        return color(sectionId, type, "checkout.infos.titleoptioncolor", TEXT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(String sectionId, DesignType type) {
        // ACCENT fallback for a selected option title.
        return color(sectionId, type, "checkout.infos.titleoptionselectedcolor", ACCENT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTogglecolor(String sectionId, DesignType type) {
        // An unselected toggle falls back to TEXT_LIGHT.
        return color(sectionId, type, "checkout.infos.togglecolor", TEXT_LIGHT);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(String sectionId, DesignType type) {
        // A selected toggle falls back to ACCENT.
        return color(sectionId, type, "checkout.infos.toggleselectedcolor", ACCENT);
    }

    // ---- checkout.order ----

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(String sectionId, DesignType type) {
        // Title-size default for the order block titles.
        return font(sectionId, type, "checkout.order.blocktitlefont", TITLE_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback, paired with the opacity below.
        return color(sectionId, type, "checkout.order.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity under checkout.order.listbackgroundopacity.
        return opacity(sectionId, type, "checkout.order.listbackgroundopacity");
    }

    // ---- classic ----

    public static int getGbsettingsSectionsDesignClassicListbackgroundcolor(String sectionId, DesignType type) {
        // Values of the classic layout are under classic.*, apart from the top-level
        // listbackgroundcolor.
        return color(sectionId, type, "classic.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignClassicListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity under classic.listbackgroundopacity.
        return opacity(sectionId, type, "classic.listbackgroundopacity");
    }

    public static int getGbsettingsSectionsDesignClassicSeparatorcolor(String sectionId, DesignType type) {
        // SEPARATOR fallback, independent of the top-level separatorcolor.
        return color(sectionId, type, "classic.separatorcolor", SEPARATOR);
    }

    public static ThumbFormat getGbsettingsSectionsDesignClassicThumbformat(String sectionId, DesignType type) {
        // SQUARE when classic.thumbformat is absent, even if the top-level thumbformat is set,
        // because each path is looked up on its own.
        return enumValue(sectionId, type, "classic.thumbformat", ThumbFormat.class, ThumbFormat.SQUARE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignClassicTitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "classic.titlefont", TITLE_SIZE, TEXT);
    }

    // ---- emptyscreen ----

    public static int getGbsettingsSectionsDesignEmptyscreenIconcolor(String sectionId, DesignType type) {
        // TEXT_LIGHT fallback for the empty-screen icon.
        return color(sectionId, type, "emptyscreen.iconcolor", TEXT_LIGHT);
    }

    public static int getGbsettingsSectionsDesignEmptyscreenTextcolor(String sectionId, DesignType type) {
        // TEXT fallback for the empty-screen text.
        return color(sectionId, type, "emptyscreen.textcolor", TEXT);
    }

    // ---- infos ----

    public static int getGbsettingsSectionsDesignInfosBackgroundColor(String sectionId, DesignType type) {
        // BACKGROUND fallback for infos.backgroundcolor, a separate key from
        // infos.listbackgroundcolor.
        return color(sectionId, type, "infos.backgroundcolor", BACKGROUND);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignInfosInfosfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "infos.infosfont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignInfosListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback, paired with the opacity below.
        return color(sectionId, type, "infos.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignInfosListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity under infos.listbackgroundopacity.
        return opacity(sectionId, type, "infos.listbackgroundopacity");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignInfosPasswordbutton(String sectionId, DesignType type) {
        // Read from infos.passwordbutton.
        return button(sectionId, type, "infos.passwordbutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignInfosSavebutton(String sectionId, DesignType type) {
        // Read from infos.savebutton.
        return button(sectionId, type, "infos.savebutton");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignInfosTextfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "infos.textfont", FONT_SIZE, TEXT);
    }

    // ---- item ----

    public static GBSettingsFont getGbsettingsSectionsDesignItemSalepricefont(String sectionId, DesignType type) {
        // Item prices follow the top-level rule: the sale price defaults to TEXT and the strike
        // price to TEXT_LIGHT.
        return font(sectionId, type, "item.salepricefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemStrikepricefont(String sectionId, DesignType type) {
        // Body size with the TEXT_LIGHT default.
        return font(sectionId, type, "item.strikepricefont", FONT_SIZE, TEXT_LIGHT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemSubtitlefont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "item.subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemTitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "item.titlefont", TITLE_SIZE, TEXT);
    }

    // ---- order ----

    public static GBSettingsButton getGbsettingsSectionsDesignOrderBuyagainbutton(String sectionId, DesignType type) {
        // The style comes from order.buyagainbutton; whether it is shown comes from
        // order.buyagainbuttonenabled.
        return button(sectionId, type, "order.buyagainbutton");
    }

    public static boolean getGbsettingsSectionsDesignOrderBuyagainbuttonenabled(String sectionId, DesignType type) {
        // Off unless order.buyagainbuttonenabled is set.
        return bool(sectionId, type, "order.buyagainbuttonenabled", false);
    }

    public static int getGbsettingsSectionsDesignOrderIconcolor(String sectionId, DesignType type) {
        // TEXT_LIGHT fallback.
        return color(sectionId, type, "order.iconcolor", TEXT_LIGHT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderInfosfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "order.infosfont", FONT_SIZE, TEXT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderInstructionsbutton(String sectionId, DesignType type) {
        // Read from order.instructionsbutton.
        return button(sectionId, type, "order.instructionsbutton");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderInvoicebutton(String sectionId, DesignType type) {
        // Read from order.invoicebutton.
        return button(sectionId, type, "order.invoicebutton");
    }

    public static int getGbsettingsSectionsDesignOrderListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback, paired with the opacity below.
        return color(sectionId, type, "order.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignOrderListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity under order.listbackgroundopacity.
        return opacity(sectionId, type, "order.listbackgroundopacity");
    }

    public static int getGbsettingsSectionsDesignOrderNoordericoncolor(String sectionId, DesignType type) {
        // TEXT_LIGHT fallback for the no-order icon.
        return color(sectionId, type, "order.noordericoncolor", TEXT_LIGHT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderNoordertitlefont(String sectionId, DesignType type) {
        // Title-size default for the no-order title.
        return font(sectionId, type, "order.noordertitlefont", TITLE_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderPagetitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "order.pagetitlefont", TITLE_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderPricefont(String sectionId, DesignType type) {
        // Body-size default for the price.
        return font(sectionId, type, "order.pricefont", FONT_SIZE, TEXT);
    }

    public static int getGbsettingsSectionsDesignOrderSeparatorcolor(String sectionId, DesignType type) {
        // SEPARATOR fallback, independent of the top-level separatorcolor.
        return color(sectionId, type, "order.separatorcolor", SEPARATOR);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderSubtitlefont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "order.subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderTextfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "order.textfont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderTitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "order.titlefont", TITLE_SIZE, TEXT);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderTrackingbutton(String sectionId, DesignType type) {
        // Read from order.trackingbutton.
        return button(sectionId, type, "order.trackingbutton");
    }

    // ---- order.item ----

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemSalePricefont(String sectionId, DesignType type) {
        // Three levels deep at order.item.salepricefont, with a body-size TEXT default.
        return font(sectionId, type, "order.item.salepricefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemStrikePricefont(String sectionId, DesignType type) {
        // Body size with the TEXT_LIGHT default used for every strike price.
        return font(sectionId, type, "order.item.strikepricefont", FONT_SIZE, TEXT_LIGHT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemSubtitlefont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "order.item.subtitlefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemTextfont(String sectionId, DesignType type) {
        // Body-size default.
        return font(sectionId, type, "order.item.textfont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemTitlefont(String sectionId, DesignType type) {
        // Title-size default.
        return font(sectionId, type, "order.item.titlefont", TITLE_SIZE, TEXT);
    }

    // ---- push ----

    public static GBSettingsFont getGbsettingsSectionsDesignPushDatefont(String sectionId, DesignType type) {
        // Body-size default for the date of a push entry.
        return font(sectionId, type, "push.datefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPushTitlefont(String sectionId, DesignType type) {
        // Title-size default for the push title.
        return font(sectionId, type, "push.titlefont", TITLE_SIZE, TEXT);
    }

    // ---- similar ----

    public static int getGbsettingsSectionsDesignSimilarBackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback for the similar block.
        return color(sectionId, type, "similar.backgroundcolor", BACKGROUND);
    }

    public static boolean getGbsettingsSectionsDesignSimilarDisplay(String sectionId, DesignType type) {
        // Off unless similar.display is set.
        return bool(sectionId, type, "similar.display", false);
    }

    public static HorizontalAlign getGbsettingsSectionsDesignSimilarHorizontalalign(String sectionId, DesignType type) {
        // LEFT when absent, like the top-level horizontalalign.
        return enumValue(sectionId, type, "similar.horizontalalign", HorizontalAlign.class, HorizontalAlign.LEFT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarItemtitlefont(String sectionId, DesignType type) {
        // The item title and the block title use separate keys, and both default to title size.
        return font(sectionId, type, "similar.itemtitlefont", TITLE_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarSalepricefont(String sectionId, DesignType type) {
        // Body-size TEXT default.
        return font(sectionId, type, "similar.salepricefont", FONT_SIZE, TEXT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarStrikepricefont(String sectionId, DesignType type) {
        // Body size with the TEXT_LIGHT default.
        return font(sectionId, type, "similar.strikepricefont", FONT_SIZE, TEXT_LIGHT);
    }

    public static ThumbFormat getGBsettingsSectionsDesignSimilarThumbFormat(String sectionId, DesignType type) {
        // SQUARE when absent.
        return enumValue(sectionId, type, "similar.thumbformat", ThumbFormat.class, ThumbFormat.SQUARE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarTitlefont(String sectionId, DesignType type) {
        // Title-size default for the block title.
        return font(sectionId, type, "similar.titlefont", TITLE_SIZE, TEXT);
    }

    // ---- slideshow ----

    public static int getGbsettingsSectionsDesignSlideshowBackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback for the slideshow.
        return color(sectionId, type, "slideshow.backgroundcolor", BACKGROUND);
    }

    public static DisplayMode getGbsettingsSectionsDesignSlideshowDisplaymode(String sectionId, DesignType type) {
        // COVER when no slideshow.displaymode is set.
        return enumValue(sectionId, type, "slideshow.displaymode", DisplayMode.class, DisplayMode.COVER);
    }

    // ---- slideshow.pager ----

    public static int getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback for the pager, paired with the opacity below.
        return color(sectionId, type, "slideshow.pager.backgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(String sectionId, DesignType type) {
        // Opacity under slideshow.pager.backgroundopacity.
        return opacity(sectionId, type, "slideshow.pager.backgroundopacity");
    }

    public static int getGbsettingsSectionsDesignSlideshowPagerOncolor(String sectionId, DesignType type) {
        // ACCENT fallback for the current page marker.
        return color(sectionId, type, "slideshow.pager.oncolor", ACCENT);
    }

    // ---- visual ----

    public static EffectImage getGbsettingsSectionsDesignVisualEffectimage(String sectionId, DesignType type) {
        // NONE when no visual.effectimage is set.
        return enumValue(sectionId, type, "visual.effectimage", EffectImage.class, EffectImage.NONE);
    }

    public static GBSettingsGradient getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(String sectionId, DesignType type) {
        // No default argument; what an absent gradient gives is decided by
        // SettingsReader.gradient.
        return gradient(sectionId, type, "visual.effectimagebackgroundcolorgradient");
    }

    public static int getGbsettingsSectionsDesignVisualListbackgroundcolor(String sectionId, DesignType type) {
        // BACKGROUND fallback, paired with the opacity below.
        return color(sectionId, type, "visual.listbackgroundcolor", BACKGROUND);
    }

    public static float getGbsettingsSectionsDesignVisualListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity under visual.listbackgroundopacity.
        return opacity(sectionId, type, "visual.listbackgroundopacity");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignVisualTitlefont(String sectionId, DesignType type) {
        // Title-size default, the last of the visual values.
        return font(sectionId, type, "visual.titlefont", TITLE_SIZE, TEXT);
    }
}
