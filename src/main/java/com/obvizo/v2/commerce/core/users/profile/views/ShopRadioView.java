/*
 * A horizontal cell with a radio indicator, an icon and text, inflated from shop_radio_cell and
 * styled at runtime from a UIParams bundle. initUI turns the colors into state-list drawables and
 * a ColorStateList keyed on the selected and pressed states, so later setSelected calls restyle
 * the cell without further work. The content setters only touch the text and icon views.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

public class ShopRadioView extends LinearLayout {

    /**
     * A plain holder of the color ints and the font that initUI reads.
     */
    public static class UIParams {
        public int normalTextColor;
        public int backgroundColor;
        public int selectedTextColor;
        public GBSettingsFont textFont;
        public int selectedBackgroundColor;
        public int radioColor;
        public int selectedRadioColor;
        public int deleteIconColor;
        public int borderColor;
    }

    /**
     * The radio indicator's border uses this fixed color whatever the params say.
     */
    private final static int RADIO_BORDER_COLOR = Color.parseColor("#E0E0E0");

    private GBTextView mTextView;
    private ImageView mIconImageView;

    public ShopRadioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
    }

    public ShopRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public ShopRadioView(Context context) {
        super(context);
        inflateViews();
    }

    /**
     * Called by every constructor. The orientation is set before inflating so the children,
     * attached directly to this view, are laid out in a row.
     */
    private void inflateViews() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.shop_radio_cell, this, true);
        mTextView = findViewById(R.id.selector_text);
        mIconImageView = findViewById(R.id.selector_icon_imageview);
    }

    public void initUI(UIParams uiParams) {
        // The same padding from a dimension resource is applied to all four sides.
        int padding = GBApplication.getAppResources().getDimensionPixelOffset(bpm.sushibox.R.dimen.customer_radiobox_padding);
        setPadding(padding, padding, padding, padding);
        setBackground(generateBackground(uiParams));
        mTextView.setGBSettingsFont(uiParams.textFont);
        mTextView.setTextColor(generateTextColors(uiParams));
        // The radio indicator is found by id on each call rather than cached.
        findViewById(R.id.selector_radio_view).setBackground(generateRadio(uiParams));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setIconResource(int iconResource) {
        mIconImageView.setImageResource(iconResource);
    }

    public void setIconDrawable(Drawable drawable) {
        mIconImageView.setImageDrawable(drawable);
    }

    public ImageView getIconImageView() {
        return mIconImageView;
    }

    /**
     * A StateListDrawable uses the first entry whose states match, so order matters: selected
     * first, then pressed-but-not-selected at 30% of the selected color's opacity, then the empty
     * set as a catch-all. For example, a pressed selected cell matches the first entry and keeps
     * the full selected color. If the empty set came first it would match every state.
     */
    private StateListDrawable generateBackground(UIParams uiParams) {
        StateListDrawable background = new StateListDrawable();

        background.addState(new int[]{android.R.attr.state_selected},
                UiUtils.createRectangleBackground(uiParams.selectedBackgroundColor, 0, uiParams.borderColor));

        background.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                UiUtils.createRectangleBackground(UiUtils.addOpacity(uiParams.selectedBackgroundColor, .3f), 0, uiParams.borderColor));

        background.addState(new int[]{},
                UiUtils.createRectangleBackground(uiParams.backgroundColor, 0, uiParams.borderColor));

        // A 100 ms fade softens the change when the cell leaves a state.
        background.setExitFadeDuration(100);

        return background;
    }

    private ColorStateList generateTextColors(UIParams uiParams) {
        // A negative attribute means the state is absent, so the two entries cover every case:
        // selected uses selectedTextColor, and anything else uses normalTextColor.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}},
                new int[]{uiParams.selectedTextColor, uiParams.normalTextColor});
    }

    private StateListDrawable generateRadio(UIParams uiParams) {
        return UiUtils.generateRadioButtonStyle(uiParams.radioColor, uiParams.selectedRadioColor, RADIO_BORDER_COLOR);
    }
}
