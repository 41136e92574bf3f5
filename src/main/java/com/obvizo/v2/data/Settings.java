package com.obvizo.v2.data;

import static com.obvizo.v2.data.SettingsReader.bool;
import static com.obvizo.v2.data.SettingsReader.button;
import static com.obvizo.v2.data.SettingsReader.color;
import static com.obvizo.v2.data.SettingsReader.commerceSource;
import static com.obvizo.v2.data.SettingsReader.enumValue;
import static com.obvizo.v2.data.SettingsReader.font;
import static com.obvizo.v2.data.SettingsReader.gradient;
import static com.obvizo.v2.data.SettingsReader.image;
import static com.obvizo.v2.data.SettingsReader.object;
import static com.obvizo.v2.data.SettingsReader.string;
import static com.obvizo.v2.data.SettingsReader.strings;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.SettingsConstants.FilterType;
import com.obvizo.v2.data.SettingsConstants.FiltersTemplate;
import com.obvizo.v2.data.SettingsConstants.FormsFieldType;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.LoginTemplate;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app settings, read once from the asset settings.json.
 *
 * Root of the asset: "webzineid", URLs ("baseurl", "mobileurl", "whitelabelcdn"), "engineconfig",
 * global styles ("isrtl", "backgroundcolor", "separatorcolor", "datelocalisation", "navbar",
 * "login"), "menu" (ids of the root sections, in menu order), "sections" (section objects by id),
 * "widgets" (widget objects by id, see WidgetsSettings) and "languages" (texts, see Languages).
 * Section-level values are read from the section object; design values of a section are read by
 * DesignSettings from its "design" object.
 */
public class Settings {

    private static final String ASSET_NAME = "settings.json";

    /**
     * Written only inside the synchronized getSettingsJson, so every thread sees a single parsed
     * tree; it is held for the life of the process and never reloaded.
     */
    private static JSONObject sSettingsJson;

    // ==============================================================================
    // CORE ACCESSORS
    // ==============================================================================

    /**
     * The whole settings asset, loaded on first use.
     */
    public static synchronized JSONObject getSettingsJson() {
        // The null check and the load both run under the class lock, so concurrent first calls
        // parse the asset once. If loadAsset throws, the field stays null and the next call tries
        // again.
        if (sSettingsJson == null) {
            sSettingsJson = loadAsset();
        }
        return sSettingsJson;
    }

    private static JSONObject loadAsset() {
        // Try-with-resources closes the asset stream on every path, including a JSON parse failure
        // after the bytes are read.
        try (InputStream in = GBApplication.getAppContext().getAssets().open(ASSET_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream and may fill less than the buffer, so only the
            // first read bytes of each pass are copied.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded explicitly as UTF-8 rather than with the platform charset, so non-ASCII
            // texts in the asset read the same on every device.
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // The app cannot run without its settings.
            throw new IllegalStateException("Unable to read assets/" + ASSET_NAME, e);
        }
    }

    /**
     * The section object, or null when no section has this id.
     */
    public static JSONObject getSectionJson(String sectionId) {
        JSONObject sections = getSettingsJson().optJSONObject("sections");
        // A null id, or an asset without "sections", gives null instead of throwing; every section
        // getter passes that null on to SettingsReader.
        return sectionId != null && sections != null ? sections.optJSONObject(sectionId) : null;
    }

    /**
     * Ids of the sections shown in the menu, in menu order.
     */
    public static List<String> getSectionIds() {
        return strings(getSettingsJson(), "menu");
    }

    public static ModuleType getGbsettingsSectionsType(String sectionId) {
        return enumValue(getSectionJson(sectionId), "type", ModuleType.class, null);
    }

    /**
     * The URI a click-to section opens (tel:, mailto: or a web address).
     */
    public static String getGbsettingsSectionsClicktourl(String sectionId) {
        return string(getSectionJson(sectionId), "clicktourl", null);
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return string(getSectionJson(sectionId), "title", null);
    }

    /**
     * The shop id used in every API URL.
     */
    public static String getWebzineid() {
        return string(getSettingsJson(), "webzineid", null);
    }

    // ==============================================================================
    // SECTIONS
    // ==============================================================================

    /**
     * Ids of all sections, in the order of the asset.
     */
    private static List<String> getAllSectionIds() {
        // Follows the key order of the parsed "sections" object; "first" in getSectionIdForModule
        // depends on this order.
        List<String> ids = new ArrayList<>();
        JSONObject sections = getSettingsJson().optJSONObject("sections");
        if (sections != null) {
            Iterator<String> keys = sections.keys();
            while (keys.hasNext()) {
                ids.add(keys.next());
            }
        }
        return ids;
    }

    /**
     * The first section of the given type, or null when there is none.
     */
    public static String getSectionIdForModule(ModuleType moduleType) {
        // Scans every section and looks up each section object again on every call, so the cost
        // grows with the number of sections.
        for (String sectionId : getAllSectionIds()) {
            // Enums are compared by identity. A section with no readable "type" yields null here,
            // so passing a null moduleType returns the first such section.
            if (getGbsettingsSectionsType(sectionId) == moduleType) {
                return sectionId;
            }
        }
        return null;
    }

    /**
     * All catalog (COMMERCE) sections.
     */
    public static List<String> getCommerceCatalogSectionIds() {
        List<String> ids = new ArrayList<>();
        for (String sectionId : getAllSectionIds()) {
            if (getGbsettingsSectionsType(sectionId) == ModuleType.COMMERCE) {
                ids.add(sectionId);
            }
        }
        return ids;
    }

    public static String getProfileSectionId() {
        return getSectionIdForModule(ModuleType.PROFILE_COMMERCE);
    }

    /**
     * The catalog section of a collection (the first one whose commerce source names this
     * collection id); the first catalog section when no section is tied to the collection.
     */
    public static String getCommerceSectionId(String collectionId) {
        List<String> catalogIds = getCommerceCatalogSectionIds();
        for (String sectionId : catalogIds) {
            // collectionId must not be null, as equals is called on it. A section without a
            // collection reads as null and never matches.
            if (collectionId.equals(string(getSectionJson(sectionId), "commercesource.collection", null))) {
                return sectionId;
            }
        }
        // A collection no section names falls back to the first catalog section; null comes back
        // only when there is no COMMERCE section at all.
        return catalogIds.isEmpty() ? null : catalogIds.get(0);
    }

    /**
     * True for the sections listed in the menu.
     */
    public static boolean isSectionOnRoot(String sectionId) {
        return getSectionIds().contains(sectionId);
    }

    /**
     * Title shown for a section in a collection list; the section title when none is set.
     */
    public static String getGbsettingsSectionsPrettytitle(String sectionId) {
        // The section title is read on every call, even when "prettytitle" is set, because it is
        // evaluated as the default argument.
        return string(getSectionJson(sectionId), "prettytitle", getGbsettingsSectionsTitle(sectionId));
    }

    /**
     * Ids of the sections listed by a collection list section.
     */
    public static List<String> getGbsettingsSectionsTargets(String sectionId) {
        return strings(getSectionJson(sectionId), "targets");
    }

    /**
     * Picture of a section in collection lists and navigation widgets.
     */
    public static GBSettingsImage getGbsettingsSectionsCollectionimage(String sectionId) {
        return image(getSectionJson(sectionId), "collectionimage");
    }

    /**
     * What a catalog section lists: "commercesource": {"collection", "tag", "sort", "perpage",
     * "geoloc"}, each optional. A new object on each call, as callers add page and filters to it.
     */
    public static GBCommerceSource getGbsettingsSectionsCommercesource(String sectionId) {
        return commerceSource(getSectionJson(sectionId), "commercesource");
    }

    /**
     * Ids of the collections a search section searches in; empty for all.
     */
    public static Set<String> getGbsettingsSectionsSearchablecollectionsids(String sectionId) {
        // The set drops repeated ids and keeps the first-seen order, e.g. ["a","b","a"] gives {a,
        // b}.
        return new LinkedHashSet<>(strings(getSectionJson(sectionId), "searchablecollectionsids"));
    }

    /**
     * Policy page of a COMMERCE_TOS section; null for other sections.
     */
    public static Service getGbsettingsSectionsService(String sectionId) {
        return enumValue(getSectionJson(sectionId), "service", Service.class, null);
    }

    /**
     * Quick-buy button of the section's list cells; "JSON null" when the section has none.
     */
    public static GBSettingsButton getGbsettingsSectionsQuickBuyButton(String sectionId) {
        return button(getSectionJson(sectionId), "quickbuybutton");
    }

    public static boolean getGbsettingsSectionDetailHidephotos(String sectionId) {
        return bool(getSectionJson(sectionId), "detail.hidephotos", false);
    }

    public static GBSettingsGradient getGbsettingsSectionsBackgroundcolorgradient(String sectionId) {
        return gradient(getSectionJson(sectionId), "backgroundcolorgradient");
    }

    /**
     * Alignment of the order confirmation texts; null keeps the layout's alignment.
     */
    public static HorizontalAlign getGbsettingsSectionsCheckoutConfirmHorizontalalign(String sectionId) {
        return enumValue(getSectionJson(sectionId), "checkout.confirm.horizontalalign", HorizontalAlign.class, null);
    }

    public static int getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(String sectionId) {
        // Default color is ARGB with alpha 0xFF, so the banner is opaque when the setting is
        // absent; the same holds for the text color below.
        return color(getSectionJson(sectionId), "checkout.infos.errorbannerbackgroundcolor", 0xFFFFEBEE);
    }

    public static int getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(String sectionId) {
        return color(getSectionJson(sectionId), "checkout.infos.errorbannertextcolor", 0xFFB71C1C);
    }

    public static GBSettingsFont getGbsettingsSectionsCheckoutInfosTitlefont(String sectionId) {
        return font(getSectionJson(sectionId), "checkout.infos.titlefont", 18, SettingsReader.COLOR_TEXT);
    }

    // ==============================================================================
    // CATALOG FILTERS ("filters": {"enabled", "template", "criteria": [{"id", "type", ...}]})
    // ==============================================================================

    public static boolean getGbsettingsSectionsFiltersEnabled(String sectionId) {
        return bool(getSectionJson(sectionId), "filters.enabled", false);
    }

    public static FiltersTemplate getGbsettingsSectionsFiltersTemplate(String sectionId) {
        return enumValue(getSectionJson(sectionId), "filters.template", FiltersTemplate.class, FiltersTemplate.FLOATING);
    }

    /**
     * Ids of the filter criteria, in display order.
     */
    public static String[] getGbsettingsSectionsFiltersCriteriaOrder(String sectionId) {
        List<String> ids = new ArrayList<>();
        // "filters.criteria" must be a JSON array when present: a missing value casts as null and
        // gives an empty result, while any other JSON type makes the cast throw
        // ClassCastException.
        JSONArray criteria = (JSONArray) SettingsReader.opt(getSectionJson(sectionId), "filters.criteria");
        for (int i = 0; criteria != null && i < criteria.length(); i++) {
            // Each entry must be an object, since optJSONObject gives null for anything else and
            // optString would then throw. An entry without "id" adds "".
            ids.add(criteria.optJSONObject(i).optString("id"));
        }
        return ids.toArray(new String[0]);
    }

    private static JSONObject getCriterion(String sectionId, String criteriaId) {
        JSONArray criteria = (JSONArray) SettingsReader.opt(getSectionJson(sectionId), "filters.criteria");
        for (int i = 0; criteria != null && i < criteria.length(); i++) {
            // The first criterion with this id wins when ids repeat. A null criteriaId never
            // matches, so the getters below receive a null criterion.
            if (criteria.optJSONObject(i).optString("id").equals(criteriaId)) {
                return criteria.optJSONObject(i);
            }
        }
        return null;
    }

    public static FilterType getGbsettingsSectionsFiltersCriteriaType(String sectionId, String criteriaId) {
        // A criterion with no "type", or one that is not found, is treated as OPTIONS.
        return enumValue(getCriterion(sectionId, criteriaId), "type", FilterType.class, FilterType.OPTIONS);
    }

    public static boolean getGbsettingsSectionsFiltersCriteriaEnabled(String sectionId, String criteriaId) {
        return bool(getCriterion(sectionId, criteriaId), "enabled", false);
    }

    /**
     * Name of the product option an OPTIONS criterion filters on.
     */
    public static String getGbsettingsSectionsFiltersCriteriaOptionname(String sectionId, String criteriaId) {
        return string(getCriterion(sectionId, criteriaId), "optionname", "");
    }

    public static String getGbsettingsSectionsFiltersCriteriaLowvalue(String sectionId, String criteriaId) {
        return string(getCriterion(sectionId, criteriaId), "lowvalue", null);
    }

    public static String getGbsettingsSectionsFiltersCriteriaHighvalue(String sectionId, String criteriaId) {
        return string(getCriterion(sectionId, criteriaId), "highvalue", null);
    }

    /**
     * Sort orders offered by a SORT criterion, the first one being the initial sort.
     */
    public static String[] getGbsettingsSectionsFiltersCriteriaDisplayedSortings(String sectionId, String criteriaId) {
        return strings(getCriterion(sectionId, criteriaId), "displayedsortings").toArray(new String[0]);
    }

    // ==============================================================================
    // FORM FIELDS ("fields": {fieldId: {...}})
    // ==============================================================================

    private static JSONObject getField(String sectionId, String fieldId) {
        // The field id is joined into the key path, so every field getter reads the object stored
        // under this id inside "fields".
        return object(getSectionJson(sectionId), "fields." + fieldId);
    }

    /**
     * Ids of the fields of a form section, in their order.
     */
    public static List<String> getGbsettingsSectionsFieldIds(String sectionId) {
        // Follows the key order of the parsed "fields" object, which sets the order in which the
        // form lists its fields.
        List<String> fieldIds = new ArrayList<>();
        JSONObject fields = object(getSectionJson(sectionId), "fields");
        if (fields != null) {
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                fieldIds.add(keys.next());
            }
        }
        return fieldIds;
    }

    public static FormsFieldType getGbsettingsSectionsFieldsFieldtype(String sectionId, String fieldId) {
        return enumValue(getField(sectionId, fieldId), "fieldtype", FormsFieldType.class, FormsFieldType.SINGLE_LINE);
    }

    /**
     * Label of a field, followed by " *" when the field is required.
     */
    public static String getGbsettingsSectionsFieldsPlaceholder(String sectionId, String fieldId, boolean isRequired) {
        String placeholder = string(getField(sectionId, fieldId), "placeholder", "");
        // The marker is added only to a non-empty label, so "Email" becomes "Email *", while a
        // required field without a label stays "".
        return isRequired && !placeholder.isEmpty() ? placeholder + " *" : placeholder;
    }

    /**
     * Whether the label is shown above the field instead of inside it.
     */
    public static boolean getGbsettingsSectionsFieldsPlaceholderontop(String sectionId, String fieldId) {
        return bool(getField(sectionId, fieldId), "placeholderontop", false);
    }

    public static boolean getGbsettingsSectionsFieldsRequired(String sectionId, String fieldId) {
        return bool(getField(sectionId, fieldId), "required", false);
    }

    public static String getGbsettingsSectionsFieldsInstructions(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "instructions", "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "placeholderaddress", "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress2(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "placeholderaddress2", "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholdercity(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "placeholdercity", "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderstate(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "placeholderstate", "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderzipcode(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "placeholderzipcode", "");
    }

    public static List<String> getGbsettingsSectionsFieldsChoices(String sectionId, String fieldId) {
        return strings(getField(sectionId, fieldId), "choices");
    }

    public static String getGbsettingsSectionsFieldsCurrencycode(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "currencycode", "");
    }

    public static String getGbsettingsSectionsFieldsCurrencyglyph(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "currencyglyph", "");
    }

    /**
     * Country code (ISO 3166 alpha-2) preselected in an address field.
     */
    public static String getGbsettingsSectionsFieldsDefaultcountry(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "defaultcountry", "");
    }

    /**
     * Default date, written "yyyy-MM-dd".
     */
    public static String getGbsettingsSectionsFieldsDefaultdate(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "defaultdate", null);
    }

    public static String getGbsettingsSectionsFieldsDefaulttime(String sectionId, String fieldId) {
        return string(getField(sectionId, fieldId), "defaulttime", null);
    }

    public static boolean getGbsettingsSectionsFieldsAutocompletiongeoloc(String sectionId, String fieldId) {
        return bool(getField(sectionId, fieldId), "autocompletiongeoloc", false);
    }

    public static int getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(String sectionId, String fieldId) {
        return color(getField(sectionId, fieldId), "geolocbuttonbackgroundcolor", SettingsReader.COLOR_ACCENT);
    }

    // ==============================================================================
    // GLOBAL VALUES
    // ==============================================================================

    public static String getBaseUrl() {
        return string(getSettingsJson(), "baseurl", null);
    }

    public static String getMobileUrl() {
        return string(getSettingsJson(), "mobileurl", null);
    }

    public static String getWhiteLabelCDN() {
        return string(getSettingsJson(), "whitelabelcdn", null);
    }

    /**
     * The engine's API base URLs, as JSON text (read with getString).
     */
    public static String getEngineConfigApiBaseUrl() {
        // This value is itself JSON text; read its entries with getString rather than through the
        // settings tree.
        return string(getSettingsJson(), "engineconfig.apibaseurl", null);
    }

    /**
     * The value of a key in a JSON text, or the default when the text is null, not JSON or has no
     * such key.
     */
    public static String getString(String json, String key, String defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        try {
            // The text is parsed again on every call. A present key holding a non-string value
            // comes back as its text form, and a missing key gives defaultValue.
            return new JSONObject(json).optString(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static boolean getGbsettingsIsrtl() {
        return bool(getSettingsJson(), "isrtl", false);
    }

    public static int getGbsettingsBackgroundcolor() {
        return color(getSettingsJson(), "backgroundcolor", SettingsReader.COLOR_BACKGROUND);
    }

    public static int getGbsettingsSeparatorcolor() {
        return color(getSettingsJson(), "separatorcolor", SettingsReader.COLOR_SEPARATOR);
    }

    /**
     * Date pattern (SimpleDateFormat) used to show dates such as a birthday.
     */
    public static String getGbsettingsDatelocalisationFormattxt2() {
        return string(getSettingsJson(), "datelocalisation.formattxt2", "dd/MM/yyyy");
    }

    public static GBSettingsFont getGbsettingsNavbarTitlefont() {
        return font(getSettingsJson(), "navbar.titlefont", 18, SettingsReader.COLOR_TEXT);
    }

    /**
     * Reads an alignment from a settings object (for example a widget object).
     */
    public static HorizontalAlign getHorizontalAlign(JSONObject json, String key, HorizontalAlign defaultValue) {
        return enumValue(json, key, HorizontalAlign.class, defaultValue);
    }

    // ==============================================================================
    // LOGIN SCREENS ("login" object at the root)
    // ==============================================================================

    private static JSONObject login() {
        return getSettingsJson().optJSONObject("login");
    }

    public static LoginTemplate getGbsettingsLoginTemplate() {
        return enumValue(login(), "template", LoginTemplate.class, LoginTemplate.LONG);
    }

    public static String getGbsettingsLoginTitle() {
        return string(login(), "title", null);
    }

    public static GBSettingsFont getGbsettingsLoginTitlefont() {
        return font(login(), "titlefont", 22, SettingsReader.COLOR_TEXT);
    }

    public static int getGbsettingsLoginTitlefontColor() {
        // Taken from the title font, read with size 22 and COLOR_TEXT, so this color always
        // matches that font.
        return getGbsettingsLoginTitlefont().getColor();
    }

    public static GBSettingsGradient getGbsettingsLoginTitlefontColorgradient() {
        // The gradient sits inside the "titlefont" object of "login", next to the plain font
        // color.
        return gradient(login(), "titlefont.colorgradient");
    }

    public static String getGbsettingsLoginBaseline() {
        return string(login(), "baseline", null);
    }

    public static GBSettingsFont getGbsettingsLoginBaselinefont() {
        return font(login(), "baselinefont");
    }

    public static GBSettingsFont getGbsettingsLoginTextfont() {
        return font(login(), "textfont");
    }

    public static int getGbsettingsLoginTextfontColor() {
        // Taken from the text font, which is read with the overload that has no explicit size or
        // color defaults.
        return getGbsettingsLoginTextfont().getColor();
    }

    public static int getGbsettingsLoginBackgroundcolor() {
        return color(login(), "backgroundcolor", SettingsReader.COLOR_BACKGROUND);
    }

    public static GBSettingsGradient getGbsettingsLoginBackgroundcolorgradient() {
        return gradient(login(), "backgroundcolorgradient");
    }

    /**
     * URL of the picture behind the login screens; null for none.
     */
    public static String getGbsettingsLoginEffectbackgroundimageImageurl() {
        return string(login(), "effectbackgroundimage.imageurl", null);
    }

    public static String getGbsettingsLoginLogoImageurl() {
        return string(login(), "logo.imageurl", null);
    }

    public static boolean getGbsettingsLoginAutofilllogin() {
        return bool(login(), "autofilllogin", false);
    }

    public static boolean getGbsettingsLoginSignupenabled() {
        // Unlike the other login flags, sign-up is on when the asset says nothing.
        return bool(login(), "signupenabled", true);
    }

    public static GBSettingsButton getGbsettingsLoginLoginbutton() {
        return button(login(), "loginbutton");
    }

    public static GBSettingsFont getGbsettingsLoginLoginButtontextfont() {
        // Read from the "textfont" object inside "loginbutton", with its own defaults of size 16
        // and COLOR_TEXT.
        return font(login(), "loginbutton.textfont", 16, SettingsReader.COLOR_TEXT);
    }

    /**
     * Title of the log-in button; the given text when the settings have none.
     */
    public static String getGbsettingsLoginLoginbuttontext(String defaultText) {
        return string(login(), "loginbuttontext", defaultText);
    }

    public static GBSettingsButton getGbsettingsLoginSignUpButton() {
        return button(login(), "signupbutton");
    }

    /**
     * Title of the sign-up button; the given text when the settings have none.
     */
    public static String getGbsettingsLoginSigninbuttontext(String defaultText) {
        // The sign-up title is read from the key "signinbuttontext", so the asset must use that
        // key for it.
        return string(login(), "signinbuttontext", defaultText);
    }

    public static GBSettingsButton getGbsettingsLoginSkipbutton() {
        return button(login(), "skipbutton");
    }

    public static GBSettingsButton getGbsettingsLoginPasswordsavebutton() {
        return button(login(), "passwordsavebutton");
    }

    public static GBSettingsButton getGbsettingsLoginPasswordcancelbutton() {
        return button(login(), "passwordcancelbutton");
    }
}
