package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * The option a variant value belongs to: its id (the product option id), display name and
 * position among the option's values.
 */
public class GBVariantOption extends AbsCommerceBaseModel {

    private String mName;
    private int mPosition;

    /**
     * Leaves id, name and position unset until the setters are called.
     */
    public GBVariantOption() {
    }

    public GBVariantOption(JSONObject json) {
        super(json);
        // Null JSON leaves the name null and the position 0. A JSON without "position" gives -1
        // instead.
        if (json != null) {
            mName = json.optString("name");
            mPosition = json.optInt("position", -1);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
