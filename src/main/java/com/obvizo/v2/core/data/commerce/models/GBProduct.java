package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A catalog product: texts, pictures, collections, options with their existing combinations and
 * suggested products. List payloads carry a short form (no description, options or
 * suggestions); every list field is then empty, never null.
 */
public class GBProduct extends AbsCommerceBaseModel {

    /**
     * Takes the quoted value of an src attribute preceded by whitespace, in any case. <IMG
     * class="a" src='x.png'> gives x.png, while data-src and unquoted values are skipped.
     */
    private static final Pattern IMG_SRC_PATTERN = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public String title;
    public String summary;
    public String slug;
    /**
     * Highlighted products take a whole row in grids.
     */
    public boolean highlight;
    /**
     * Address and label of an attached PDF; null when the product has none.
     */
    public String pdf;
    public String pdf_name;
    public List<GBMedia> slides = new ArrayList<>();
    public List<GBProductOption> options = new ArrayList<>();
    /**
     * The same options keyed by option id.
     */
    public Map<String, GBProductOption> mapOptions = new LinkedHashMap<>();
    public GBProductCombinations combinations;
    public boolean show_similar_products;
    public List<GBVariantSimilar> similar_products = new ArrayList<>();

    private String mDescriptionHtml;
    private final List<Integer> mCollectionIds = new ArrayList<>();

    public GBProduct(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        title = json.optString("title");
        summary = json.optString("summary");
        slug = optString(json, "slug");
        highlight = json.optBoolean("highlight", false);
        pdf = optString(json, "pdf");
        pdf_name = optString(json, "pdf_name");
        mDescriptionHtml = json.optString("description");

        JSONArray collections = optArray(json, "collections");
        for (int i = 0; i < collections.length(); i++) {
            // Entries that are not numbers read as 0.
            mCollectionIds.add(collections.optInt(i));
        }

        JSONArray slidesJson = optArray(json, "slides");
        for (int i = 0; i < slidesJson.length(); i++) {
            slides.add(new GBMedia(slidesJson.optJSONObject(i)));
        }

        JSONArray optionsJson = optArray(json, "options");
        for (int i = 0; i < optionsJson.length(); i++) {
            GBProductOption option = new GBProductOption(optionsJson.optJSONObject(i));
            options.add(option);
            // A repeated option id keeps both options in the list but only the last one in
            // mapOptions, at the position of the first.
            mapOptions.put(option.id, option);
        }

        combinations = new GBProductCombinations(json.optJSONArray("combinations"));

        show_similar_products = json.optBoolean("show_similar_products", false);
        JSONArray similarJson = optArray(json, "similar_products");
        for (int i = 0; i < similarJson.length(); i++) {
            similar_products.add(new GBVariantSimilar(similarJson.optJSONObject(i)));
        }
    }

    public String getDescriptionHtml() {
        return mDescriptionHtml;
    }

    /**
     * Addresses of the images the description shows (the src of each img tag), in page order.
     */
    public ArrayList<String> getDescriptionListImages() {
        ArrayList<String> images = new ArrayList<>();
        // The description comes from json.optString and is only set in the constructor, so the
        // matcher always gets a string, at worst an empty one.
        Matcher matcher = IMG_SRC_PATTERN.matcher(mDescriptionHtml);
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        return images;
    }

    /**
     * Collection id at the index in the product's collections, -1 when there is none.
     */
    public int getCollectionIdFromIndex(int index) {
        // Out-of-range indexes, negative ones included, give -1 instead of throwing.
        return index >= 0 && index < mCollectionIds.size() ? mCollectionIds.get(index) : -1;
    }

    /**
     * The first slide, in the given format and size (see GBMedia.getMediaUrl); null without slides.
     */
    public String getMainThumbnail(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
        return slides.isEmpty() ? null : slides.get(0).getMediaUrl(thumbFormat, imageSize);
    }

    /**
     * Web address of the product in the section, a link of the app's site (GBLinkScheme), e.g.
     * "https://shop.sushibox.example/shop_card/product/salmon-maki".
     */
    public String getShareUrl(String sectionId) {
        // sectionId and slug are joined as given, without URL encoding.
        return "https://" + CommonConstants.APP_DOMAIN + "/" + sectionId + "/product/" + slug;
    }
}
