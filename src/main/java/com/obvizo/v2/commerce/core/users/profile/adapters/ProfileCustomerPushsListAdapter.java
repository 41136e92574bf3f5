/*
 * ListView adapter for a customer's push messages that holds no data of its own: getCount and
 * getView read the owning fragment's item list on every call. The constructor reads the title
 * font, date font and separator style once, from the section's COMMERCE_PROFILE design settings.
 * getView passes that styling to each newly created cell through initUI, then refreshes the cell
 * with the GBPush at that position and sets its borders.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushFragment;
import com.obvizo.v2.commerce.core.users.profile.views.ProfileCustomerPushsListCell;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class ProfileCustomerPushsListAdapter extends BaseAdapter {

    /**
     * Owning fragment; its getmListItems list is the data source for both getCount and getView, so
     * that list must hold GBPush objects.
     */
    ProfileCustomerPushFragment mUsersListClassic;
    private Context mContext;
    private String mSectionId;

    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;
    private Typeface mDateTypeface;
    private int mDateSize;
    private int mDateColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;


    public ProfileCustomerPushsListAdapter(ProfileCustomerPushFragment frag, String sectionId) {
        super();
        mUsersListClassic = frag;
        // The context comes from the fragment's activity, so the adapter must be built while the
        // fragment is attached; otherwise it is null when cells are created.
        mContext = mUsersListClassic.getActivity();

        mSectionId = sectionId;

        // update fonts + color
        GBSettingsFont font = DesignSettings.getGbsettingsSectionsDesignPushTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mTitleTypeface = font.getTypeFace();
        mTitleSize = font.getSize();
        mTitleColor = font.getColor();

        font = DesignSettings.getGbsettingsSectionsDesignPushDatefont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mDateTypeface = font.getTypeFace();
        mDateSize = font.getSize();
        mDateColor = font.getColor();

        // Separator type and colour are passed unchanged to every cell alongside the fonts.
        mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
    }

    @Override
    public int getCount() {
        return mUsersListClassic.getmListItems().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView fetches the push from the fragment's list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types are declared, but getItemViewType reports 0 for every row, so all rows
        // share one recycling pool.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Cells are styled only when first created; recycled cells arrive already initialised and
        // are just refreshed with new data.
        if (convertView == null) {
            convertView = new ProfileCustomerPushsListCell(mContext);
            ((ProfileCustomerPushsListCell) convertView).initUI(mTitleTypeface, mTitleSize, mTitleColor, mDateTypeface, mDateSize, mDateColor, mDividerType, mDividerColor, mSectionId);
        }
        // The cell is refreshed with the push at this index, and the fourth border flag is false
        // only for the last row. With 3 rows, positions 0 and 1 pass true and position 2 passes
        // false.
        GBLog.d ( null, "itemPosition = " + position);
        ((ProfileCustomerPushsListCell) convertView).refresh((GBPush) mUsersListClassic.getmListItems().get(position));
        ((ProfileCustomerPushsListCell) convertView).showBorders(false, false, false, position != getCount() - 1 );

        return convertView;
    }
}
