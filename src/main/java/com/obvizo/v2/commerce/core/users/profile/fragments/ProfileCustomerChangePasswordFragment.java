/*
 * Change-password form with fields for the current password, a new one and its repeat, all styled
 * from the section's profile design settings. Tapping save checks the input locally in a fixed
 * order and shows one toast for the first rule broken. Only input that passes every check is sent
 * as a password update, after which the hosting activity is finished on success.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;

public class ProfileCustomerChangePasswordFragment extends ProfileCustomerDetailBaseFragment {

    private GBProfileBasicField mViewCurrentPassword;
    private GBProfileBasicField mViewNewPassword;
    private GBProfileBasicField mViewRepeatPassword;
    private GBButtonIcon mViewBtnSave;

    private LinearLayout mPasswordContainer;
    private ObservableScrollView mScrollView;
    // The request holds its listener weakly: kept here until it answers.
    private GBApiUserManager.GBApiUserListener mUpdatePasswordListener;

    public static ProfileCustomerChangePasswordFragment newInstance(String sectionId){
        ProfileCustomerChangePasswordFragment fragment = new ProfileCustomerChangePasswordFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shop_profile_change_password_layout, container, false);
        mPasswordContainer = (LinearLayout) v.findViewById(R.id.change_password_container);
        mViewCurrentPassword = (GBProfileBasicField) v.findViewById(R.id.profile_current_password_field);
        mViewNewPassword = (GBProfileBasicField) v.findViewById(R.id.profile_new_password_field);
        mViewRepeatPassword = (GBProfileBasicField) v.findViewById(R.id.profile_repeat_new_password_field);
        mViewBtnSave = (GBButtonIcon) v.findViewById(R.id.profile_save_button);
        mScrollView = (ObservableScrollView) v.findViewById(R.id.scrollView);

        // The collapsed navbar height is added to the container's own top padding, so the first
        // field starts below the navbar.
        int paddingTop = NavbarUtils.getCollapsedNavbarHeight(mSectionId) + mPasswordContainer.getPaddingTop();
        mPasswordContainer.setPadding(mPasswordContainer.getPaddingLeft(),
                paddingTop,
                mPasswordContainer.getPaddingRight(),
                mPasswordContainer.getPaddingBottom());

        //Initialize UI
        v.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

        GBSettingsFont title = DesignSettings.getGbsettingsSectionsDesignInfosInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont text = DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        GBAbsField.UIParams uiParams = new GBAbsField.UIParams();
        // A color value of 0 is fully transparent, so fields show the screen background; the
        // border and label take the title font's color.
        uiParams.mFieldBackgroundColor = 0;
        uiParams.mFieldBorderColor = title.getColor();
        uiParams.mFieldTextFont = text;
        uiParams.mLabelColor = title.getColor();

        mViewCurrentPassword.initField(uiParams, true);
        mViewCurrentPassword.setLabel(Languages.getOldPassword());
        // The password variation masks the typed characters in all three fields.
        mViewCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewNewPassword.initField(uiParams, true);
        mViewNewPassword.setLabel(Languages.getShopNewPassword());
        mViewNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewRepeatPassword.initField(uiParams, true);
        mViewRepeatPassword.setLabel(Languages.getShopConfirmPassword());
        mViewRepeatPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewBtnSave.styleButtonWithLevel(1,
                DesignSettings.getGbsettingsSectionsDesignInfosSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        mViewBtnSave.setText(Languages.getShopProfileInfoSave());
        mViewBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeSavePassword();
            }
        });

        // Links navbar animation to this scroll view with a threshold of 0.
        if(getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            NavbarScrollHelper.Builder scrollHelperBuilder = new NavbarScrollHelper.Builder(
                    ((GBNavbarActivity) getActivity()).getNavbarView());
            scrollHelperBuilder.setAnimThreshold(0);
            scrollHelperBuilder.setScrollView(mScrollView);
            scrollHelperBuilder.build();
        }

        return v;
    }

    /**
     * Reads the three fields and runs the checks in order, so only the first failing rule is
     * reported and nothing is sent until every check passes.
     */
    private void executeSavePassword() {
        String currPass = mViewCurrentPassword.getEditText().getText().toString();
        String newPass = mViewNewPassword.getEditText().getText().toString();
        String repeatPass = mViewRepeatPassword.getEditText().getText().toString();

        // An empty current password is reported before the new-password fields are looked at.
        if (!Utils.isStringValid(currPass)){
            Toast.makeText(getContext(), Languages.getEnterCurrentPass(), Toast.LENGTH_SHORT).show();
        }else if (!Utils.isStringValid(newPass) || !Utils.isStringValid(repeatPass)){
            Toast.makeText(getContext(), Languages.getEnterAndConfirmNewPass(), Toast.LENGTH_SHORT).show();
        }else if (newPass.contains(" ") || newPass.contains(":")) {
            Toast.makeText(getContext(), Languages.getSpacesNotAllowed(), Toast.LENGTH_SHORT).show();
        }else if(newPass.length() < 8) {
            Toast.makeText(getContext(), Languages.getPasswordLengthError(8), Toast.LENGTH_SHORT).show();
        }else if(!newPass.contentEquals(repeatPass)){
            Toast.makeText(getContext(), Languages.getPassNotTheSame(), Toast.LENGTH_SHORT).show();
        }else if (newPass.contentEquals(currPass)){
            Toast.makeText(getContext(), Languages.getShopPasswordMustBeDifferent(), Toast.LENGTH_SHORT).show();
        }else {
            // The listener is kept in a field because, per the comment on that field, the request
            // holds it weakly.
            GBApiUserManager.instance().doUpdatePassword(
                    getContext(),
                    currPass, newPass,
                    mUpdatePasswordListener = new GBApiUserManager.GBApiUserListener() {
                        @Override
                        public void onRequestSuccess() {
                            // Uses the application context because the activity is finished right
                            // after, and the toast must still show.
                            Toast.makeText(GBApplication.getAppContext(), Languages.getShopChangePasswordSuccess(), Toast.LENGTH_SHORT).show();

                            if(getActivity() != null)
                                getActivity().finish();
                        }

                        @Override
                        public void onRequestFailed(String errorMessage) {
                            // On failure the form stays open with its input kept, so the user can
                            // correct it and tap save again.
                            Toast.makeText(GBApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
            });
        }
    }
}
