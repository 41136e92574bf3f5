/*
 * Shows the customer the notifications the app received, as a list built once in onCreateView. The
 * fragment copies the received notifications into mListItems, then hands itself to
 * ProfileCustomerPushsListAdapter, which reads them back through getmListItems(). The section id
 * given to newInstance picks the colors and fonts of the commerce profile design.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerPushsListAdapter;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.data.DesignSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen listing the notifications the app has received, newest first, with their date.
 * A message replaces the list when there is none.
 */
public class ProfileCustomerPushFragment extends ProfileCustomerDetailBaseFragment {

    /**
     * Starts empty, so getmListItems() returns an empty list rather than null if it is called
     * before the view is built.
     */
    private List<GBPush> mListItems = new ArrayList<>();

    public static ProfileCustomerPushFragment newInstance(String sectionId) {
        ProfileCustomerPushFragment fragment = new ProfileCustomerPushFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_profile_pushs_list_fragment, container, false);
        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

        GBTextView title = view.findViewById(R.id.view_title);
        title.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        title.setText(Languages.getProfileMyPushs());

        // A copy, so the rows the adapter shows stay as they were when the screen was built, even
        // if the received list changes later.
        mListItems = new ArrayList<>(GBPush.getReceivedPushs());

        ListView listView = view.findViewById(R.id.pushs_list);
        // The adapter reads its rows from getmListItems(), so the list is filled before it is set.
        listView.setAdapter(new ProfileCustomerPushsListAdapter(this, mSectionId));

        GBTextView emptyText = view.findViewById(R.id.empty_textview);
        emptyText.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPushTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        emptyText.setText(Languages.getProfileNoPush());
        // Exactly one of the two views is visible: with zero notifications the message shows and
        // the list is gone, and with one or more it is the other way round.
        emptyText.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(mListItems.isEmpty() ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * The notifications shown, in display order.
     */
    public List<GBPush> getmListItems() {
        return mListItems;
    }
}
