package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.graphics.Typeface;

import org.json.JSONObject;

/**
 * A text style from the settings: size in sp, colour, colour used when the text is selected, font
 * family name and optional URL of the font file (used by the HTML screens).
 * JSON form: {"size": 16, "color": "#212121", "selectedcolor": "#C62828", "type": "sans-serif-medium", "url": "fonts/x.ttf"}.
 * Each settings getter returns a new object, so callers may change it freely.
 */
public class GBSettingsFont {

    private static final int DEFAULT_SIZE = 14;
    private static final int DEFAULT_COLOR = 0xFF212121;

    private int mSize = DEFAULT_SIZE;
    private int mColor = DEFAULT_COLOR;
    private int mSelectedColor = DEFAULT_COLOR;
    private String mFontType;
    private String mUrlFont;

    private GBSettingsFont() {
    }

    /**
     * Reads a font object; keys that are absent keep the given default size and colour.
     */
    public GBSettingsFont(JSONObject json, int defaultSize, int defaultColor) {
        mSize = defaultSize;
        mColor = defaultColor;
        if (json != null) {
            mSize = json.optInt("size", defaultSize);
            mColor = json.has("color") ? Color.parseColor(json.optString("color")) : defaultColor;
            mFontType = json.has("type") ? json.optString("type") : null;
            mUrlFont = json.has("url") ? json.optString("url") : null;
        }
        mSelectedColor = json != null && json.has("selectedcolor") ? Color.parseColor(json.optString("selectedcolor")) : mColor;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    /**
     * Font family name, e.g. "sans-serif-medium"; null for the system default.
     */
    public String getFontType() {
        return mFontType;
    }

    public void setFontType(String fontType) {
        mFontType = fontType;
    }

    public String getUrlFont() {
        return mUrlFont;
    }

    public void setUrlFont(String urlFont) {
        mUrlFont = urlFont;
    }

    /**
     * The typeface of the font family, or the default typeface when none is set.
     */
    public Typeface getTypeFace() {
        return mFontType != null ? Typeface.create(mFontType, Typeface.NORMAL) : Typeface.DEFAULT;
    }

    /**
     * Builds a font from code, starting from the default size and colour.
     */
    public static class Builder {
        private final GBSettingsFont mFont = new GBSettingsFont();

        public Builder setDefaultColor(int color) {
            mFont.mColor = color;
            mFont.mSelectedColor = color;
            return this;
        }

        public GBSettingsFont build() {
            return mFont;
        }
    }
}
