package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.DesignSettings;

/**
 * Screen shown by the bag list in place of the list when the bag holds no item: a bag icon and a
 * message, coloured by the bag section's empty-screen design settings.
 */
public class BagEmptyListView extends LinearLayout {

    private ImageView mIvIcon;
    private GBTextView mTvMessage;

    public BagEmptyListView(Context context) {
        super(context);
        initLayout(context);
    }

    public BagEmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BagEmptyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Every constructor calls this, so the icon and message views exist before initUI runs. The
     * layout is inflated into this view (attach true), so this vertical LinearLayout centers its
     * children.
     */
    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.commerce_bag_empty_list_view, this, true);
        mIvIcon = findViewById(R.id.iv_empty_icon);
        mTvMessage = findViewById(R.id.tv_empty_text);
    }

    /**
     * Reads the bag section's empty-screen design for sectionId. The message takes the item title
     * font with the empty-screen text colour.
     */
    public void initUI(String sectionId) {
        mIvIcon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_bag_empty));
        // The colour filter tints the vector icon in the empty-screen icon colour.
        mIvIcon.setColorFilter(DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG));

        // The font is applied first, then the empty-screen colour replaces the font colour.
        mTvMessage.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG));
        mTvMessage.setTextColor(DesignSettings.getGbsettingsSectionsDesignEmptyscreenTextcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG));
        mTvMessage.setText(Languages.getCommerceBagEmpty());
    }
}
