package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A buyable variant of a product (one combination of its options), with its product.
 */
public class GBVariant extends AbsCommerceBaseModel {

    /**
     * Stock value meaning "not limited".
     */
    public static final int UNLIMITED_STOCK = -1;

    public double price;
    /**
     * Price before reduction; 0 when the variant is not reduced.
     */
    public double compareAt;
    /**
     * Units left; -1 when the stock is not limited.
     */
    public int stock;
    public GBMedia media;
    public GBProduct product;
    public List<GBVariantSelectedOption> option_values = new ArrayList<>();
    /**
     * The variant's options as shown under its title, e.g. "Size: 12 pcs | Sauce: soy"; empty
     * without options.
     */
    public String optionsText;

    public GBVariant(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        price = json.optDouble("price", 0);
        // A missing "compare_at" gives 0, which reads as "not reduced".
        compareAt = json.optDouble("compare_at", 0);
        // A missing "stock" means unlimited (-1), not zero, so such a variant counts as in stock.
        stock = json.optInt("stock", UNLIMITED_STOCK);
        JSONObject mediaJson = json.optJSONObject("media");
        media = mediaJson != null ? new GBMedia(mediaJson) : null;
        // Built even when "product" is absent, so product is never null after this constructor.
        product = new GBProduct(json.optJSONObject("product"));

        JSONArray optionValues = optArray(json, "option_values");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < optionValues.length(); i++) {
            GBVariantSelectedOption selectedOption = new GBVariantSelectedOption(optionValues.optJSONObject(i));
            option_values.add(selectedOption);
            // The separator goes only between entries, e.g. "Size: 12 pcs | Sauce: soy".
            if (text.length() > 0) {
                text.append(" | ");
            }
            text.append(selectedOption.option.getName()).append(": ").append(selectedOption.label);
        }
        optionsText = text.toString();
    }

    public GBProduct getProduct() {
        return product;
    }

    public int getStock() {
        return stock;
    }

    /**
     * True when the variant can be bought: stock left or not limited.
     */
    public boolean hasStock() {
        // Only -1 counts as unlimited: 0 and any other negative value, e.g. -2, mean sold out.
        return stock == UNLIMITED_STOCK || stock > 0;
    }

    /**
     * The option values for statistics, e.g. "12 pcs, soy"; empty without options.
     */
    public String getOptionsTextStats() {
        StringBuilder text = new StringBuilder();
        for (GBVariantSelectedOption selectedOption : option_values) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(selectedOption.label);
        }
        return text.toString();
    }

    /**
     * The product's share address pointing at this variant, e.g.
     * "https://shop.sushibox.example/shop_card/product/salmon-maki?variant_id=1001".
     */
    public String getVariantShareUrl(String sectionId) {
        // Appends the query to the product's share URL with "?", so that URL is expected to have
        // no query yet.
        return product.getShareUrl(sectionId) + "?variant_id=" + id;
    }
}
