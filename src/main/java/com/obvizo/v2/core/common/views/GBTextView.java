package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * TextView styled from the settings: a GBSettingsFont gives size (sp), colour and typeface, and
 * its selected colour is used while useSelectedColor(true) is on. A GBSettingsGradient paints the
 * text with a top-to-bottom colour gradient.
 */
public class GBTextView extends AppCompatTextView {

    private GBSettingsFont mGBSettingsFont;
    private GBSettingsGradient mGBSettingsGradient;

    public GBTextView(Context context) {
        super(context);
    }

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies size, colour and typeface of the font; a null font changes nothing.
     */
    public void setGBSettingsFont(GBSettingsFont font) {
        // Stored even when null, so useSelectedColor then does nothing.
        mGBSettingsFont = font;
        if (font == null) {
            return;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        setTextColor(font.getColor());
        setTypeface(font.getTypeFace());
    }

    public GBSettingsFont getGBSettingsFont() {
        return mGBSettingsFont;
    }

    /**
     * Switches between the font's selected colour and its normal colour.
     */
    public void useSelectedColor(boolean selected) {
        if (mGBSettingsFont != null) {
            // Only the colour changes; size and typeface stay as set by the font.
            setTextColor(selected ? mGBSettingsFont.getSelectedColor() : mGBSettingsFont.getColor());
        }
    }

    /**
     * Paints the text with the gradient's colours; a null or disabled gradient restores the plain
     * text colour.
     */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        mGBSettingsGradient = gradient;
        // Before layout the height is 0 and the shader is cleared; onSizeChanged applies the
        // gradient once the size is known.
        applyGradient();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view's height, so it is rebuilt at each size change.
        applyGradient();
    }

    private void applyGradient() {
        if (mGBSettingsGradient != null && mGBSettingsGradient.isEnabled() && getHeight() > 0) {
            // Vertical from 0 to the height. Null positions spread the colours evenly, e.g. with
            // two colours the first is at the top and the second at the bottom. CLAMP repeats the
            // edge colours beyond those points.
            getPaint().setShader(new LinearGradient(0, 0, 0, getHeight(), mGBSettingsGradient.getColors(), null, Shader.TileMode.CLAMP));
        } else {
            // Without a shader the paint draws with the text colour again.
            getPaint().setShader(null);
        }
    }
}
