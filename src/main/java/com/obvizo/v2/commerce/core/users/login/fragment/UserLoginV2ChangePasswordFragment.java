/*
 * Lets a user set a new password for a given user id and token. newInstance stores the user id and
 * JWT in the arguments, onCreate reads them back and logs out any local session, and onCreateView
 * inflates the form into the navbar fragment's content area. Clicking save runs validatePasswords
 * and, when it passes, sends doResetPassword with the new password, user id and JWT. Success
 * finishes the host activity; failure shows the returned message in a banner.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class UserLoginV2ChangePasswordFragment extends SimpleNavbarFragment {

    private static final String TAG = UserLoginV2ChangePasswordFragment.class.getSimpleName();
    private static final int EDITTEXT_BORDER_COLOR = Color.parseColor("#dbdbdb");

    /**
     * Read from the arguments in onCreate and sent unchanged with the reset request; null when no
     * arguments were given.
     */
    private String userId;
    private String jwt;
    private GBEditText mPasswordField;
    private GBEditText mConfirmPasswordField;
    // The request holds its listener weakly: kept here until it answers.
    private GBApiUserManager.GBApiUserListener mResetListener;

    public static UserLoginV2ChangePasswordFragment newInstance(String userId, String jwt) {
        UserLoginV2ChangePasswordFragment fragment = new UserLoginV2ChangePasswordFragment();
        // createBundle comes from SimpleNavbarFragment, given the profile section id and -1; the
        // reset keys are added to the bundle it returns.
        Bundle b = fragment.createBundle(Settings.getProfileSectionId(), -1);
        b.putString("user_id", userId);
        b.putString("JWT", jwt);
        fragment.setArguments(b);
        return fragment;
    }

    public UserLoginV2ChangePasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            userId = bundle.getString("user_id");
            jwt = bundle.getString("JWT");
        }

        // Ensuring that the user is logged out at this stage
        if (GBApiUserManager.instance().isLoggedIn()) {
            GBApiUserManager.instance().doLocalLogout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the navbar frame and the form goes inside getContentView();
        // parentView is then searched so both the banner and the form views are found.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.login_v2_change_password, getContentView(), true);
        initChangePassUI(parentView);

        return parentView;
    }

    private void initChangePassUI(View view) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        showMenuButton(false);
        final BannerMessageView bannerMessageView = (BannerMessageView) view.findViewById(R.id.view_top_banner);
        bannerMessageView.attachNavbar(mNavbar);

        final ImageView loginBgIv = (ImageView) view.findViewById(R.id.login_background);
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A colour of 0 (unset or fully transparent) falls back to white.
        if (backgroundColor == 0) {
            backgroundColor = Color.WHITE;
        }
        Drawable bgImage = DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl());
        loginBgIv.setImageDrawable(bgImage);
        // The settings image is the ImageView's content while the gradient or colour becomes its
        // background, so the image draws over it.
        Drawable loginBgDrawable = UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor);
        loginBgIv.setBackground(loginBgDrawable);

        final String title =  Languages.getShopChangePassword();

        final GBTextView loginTitletv = (GBTextView) view.findViewById(R.id.login_title);
        loginTitletv.setVisibility(View.VISIBLE);
        loginTitletv.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());
        GBSettingsGradient gbSettingsGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
        if (gbSettingsGradient.isEnabled()) {
            loginTitletv.setGBSettingsGradient(gbSettingsGradient);
        }
        loginTitletv.setText(title);

        final GBSettingsFont gbsettingsLoginTextfont = Settings.getGbsettingsLoginTextfont();

        // PASSWORD
        mPasswordField = (GBEditText) view.findViewById(R.id.login_password_edit);
        mPasswordField.setGBSettingsFont(gbsettingsLoginTextfont);
        // Both fields get the same white box with the grey border; validatePasswords passes the
        // same colours and flag to animateFieldError.
        mPasswordField.setBackground(LoginV2Utils.createButtonBackground(activity, Color.WHITE, EDITTEXT_BORDER_COLOR, true));
        mPasswordField.setHintTextColor(EDITTEXT_BORDER_COLOR);
        mPasswordField.setHint(Languages.getNewPassword());

        // CONFIRM PASSWORD
        mConfirmPasswordField = (GBEditText) view.findViewById(R.id.login_confirm_password_edit);
        mConfirmPasswordField.setGBSettingsFont(gbsettingsLoginTextfont);
        mConfirmPasswordField.setBackground(LoginV2Utils.createButtonBackground(activity, Color.WHITE, EDITTEXT_BORDER_COLOR, true));
        mConfirmPasswordField.setHintTextColor(EDITTEXT_BORDER_COLOR);
        mConfirmPasswordField.setHint(Languages.getShopConfirmPassword());
        mConfirmPasswordField.setVisibility(View.VISIBLE);

        GBButtonIcon confirmButton = (GBButtonIcon) view.findViewById(R.id.view_btn_change_pass);
        confirmButton.styleButtonWithLevel(3, Settings.getGbsettingsLoginPasswordsavebutton());
        confirmButton.setText(Languages.getSavePassword());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
			// check password fields
                if(validatePasswords()) {
                    String pass = mPasswordField.getText().toString();
                    // The listener is assigned to mResetListener inside the call so the field
                    // keeps it alive until the answer; each click replaces the previous one.
                    GBApiUserManager.instance().doResetPassword(getContext(), pass, userId, jwt, mResetListener = new GBApiUserManager.GBApiUserListener() {
                        @Override
                        public void onRequestSuccess() {
                            // The answer can arrive after the fragment is detached, so a missing
                            // activity is skipped rather than finished.
                            FragmentActivity host = getActivity();
                            if (host != null) {
                                host.finish();
                            }
                        }

                        @Override
                        public void onRequestFailed(String errorMessage) {
                            // Blank or invalid messages show no banner but are still logged.
                            if (Utils.isStringValid(errorMessage)) {
                                BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.ERROR, errorMessage);
                            }
                            GBLog.e(TAG, "Error reseting password: " + errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rules are checked in order and only the first failure is reported: at least 8 characters, no
     * spaces, then an exact match. For example "abc defgh" has 9 characters, passes the length
     * rule and fails on the space; "abcdefgh" confirmed as "abcdefgH" fails only the match.
     */
    private boolean validatePasswords() {
        String pass = mPasswordField.getText().toString();
        String confirm = mConfirmPasswordField.getText().toString();

        if ((!Utils.isStringValid(pass)) || (pass.length() < 8)) {
            LoginV2Utils.animateFieldError(mPasswordField, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
            Toast.makeText(mPasswordField.getContext(), Languages.getPasswordLengthError(8), Toast.LENGTH_SHORT).show();
            return false;
        } else if(pass.contains(" ")) {
            LoginV2Utils.animateFieldError(mPasswordField, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
            Toast.makeText(mPasswordField.getContext(), Languages.getSpacesNotAllowed(), Toast.LENGTH_SHORT).show();
            return false;
        } else if ((!Utils.isStringValid(confirm)) || (!confirm.contentEquals(pass))) {
            LoginV2Utils.animateFieldError(mConfirmPasswordField, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
            Toast.makeText(mConfirmPasswordField.getContext(), Languages.getPassNotTheSame(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
