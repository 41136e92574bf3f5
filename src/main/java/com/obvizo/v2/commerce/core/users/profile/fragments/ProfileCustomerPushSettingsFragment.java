/*
 * Shows whether the system lets the app post notifications, and sends the user to the system
 * screen to change that. onCreateView styles the title, hint and switch and wires the switch's
 * click. refreshSwitch reads the system state into the switch, and onResume calls it again so the
 * switch matches whatever the user chose in the system settings. refreshSwitch needs the view, so
 * it only works once onCreateView has set mNotificationsSwitch.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

/**
 * Profile screen of the notification settings. The switch shows whether the app may show
 * notifications; only the system can change that, so touching it opens the app's notification
 * settings of the system, and the switch is read again when the user comes back.
 */
public class ProfileCustomerPushSettingsFragment extends ProfileCustomerDetailBaseFragment {

    private SwitchCompat mNotificationsSwitch;

    public static ProfileCustomerPushSettingsFragment newInstance(String sectionId) {
        ProfileCustomerPushSettingsFragment fragment = new ProfileCustomerPushSettingsFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_profile_pushs_settings_fragment, container, false);
        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

        GBTextView title = view.findViewById(R.id.view_title);
        title.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        title.setText(Languages.getProfilePushSettings());

        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBTextView hint = view.findViewById(R.id.shop_profile_pushs_settings_hint);
        hint.setGBSettingsFont(textFont);
        hint.setText(Languages.getProfilePushSettingsHint());

        mNotificationsSwitch = view.findViewById(R.id.push_settings_switch);
        mNotificationsSwitch.setText(Languages.getProfilePushSettingsEnabled());
        // The switch's label takes the same text font as the hint, both its color and its
        // typeface.
        mNotificationsSwitch.setTextColor(textFont.getColor());
        mNotificationsSwitch.setTypeface(textFont.getTypeFace());
        mNotificationsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap must not change the switch by itself: it shows the system state.
                refreshSwitch();
                openSystemNotificationSettings();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the system settings resumes the fragment, so the switch picks up any
        // change made there.
        refreshSwitch();
    }

    private void refreshSwitch() {
        // Checked exactly when the system allows this app's notifications.
        mNotificationsSwitch.setChecked(NotificationManagerCompat.from(requireContext()).areNotificationsEnabled());
    }

    private void openSystemNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        // Opens the settings only when some activity handles the intent; otherwise the tap does
        // nothing, where startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
