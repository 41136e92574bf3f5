package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * EditText styled from a GBSettingsFont (size in sp, colour, typeface).
 */
public class GBEditText extends AppCompatEditText {

    /**
     * Style of text fields: border colour and text font.
     */
    public static class UIParams {
        /**
         * No defaults: the border is 0 (transparent) and the font is null until they are set.
         */
        public int mFieldBorderColor;
        public GBSettingsFont mFieldTextFont;
    }

    public GBEditText(Context context) {
        super(context);
    }

    public GBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies size, colour and typeface of the font; a null font changes nothing.
     */
    public void setGBSettingsFont(GBSettingsFont font) {
        // A null font keeps the current size, colour and typeface.
        if (font == null) {
            return;
        }
        // SP units make the size follow the user's font scale setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        setTextColor(font.getColor());
        setTypeface(font.getTypeFace());
    }
}
