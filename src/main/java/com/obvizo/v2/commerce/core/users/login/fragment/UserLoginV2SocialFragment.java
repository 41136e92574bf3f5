/*
 * Builds the email and password login screen on top of the shared user-login fragment and styles
 * it from the login settings and localized strings. newInstance records the section id, the navbar
 * flag and the login listener, and recoverBundle restores the flag. onCreateView attaches the
 * social login layout to the parent's content view and wires the buttons. Connect runs
 * validateLoginFields and then passes both typed values to doLogin. Forgot-password goes to the
 * user manager, sign-up opens the signup activity, and skip reports success to the listener. The
 * two edit fields are kept as members because the click handler and the validator read them after
 * the view is built, so they exist only once onCreateView has run.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButton;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;

public class UserLoginV2SocialFragment extends UserLoginFragment
{
    private GBMatEditText mLoginField;
    private GBMatEditText mPasswordField;

    /**
     * The navbar flag is written both into the argument bundle, so recoverBundle can read it back
     * later, and straight onto the field for this instance. The listener is held only in the field
     * and is not put into the bundle.
     */
    public static UserLoginV2SocialFragment newInstance(String sectionId, GBUserApiLoginListener listener, boolean showNavbar)
    {
        UserLoginV2SocialFragment fragment = new UserLoginV2SocialFragment();
        Bundle bundle = fragment.createBundle(sectionId, -1);
        bundle.putBoolean("showFragmentNavbar", showNavbar);
        fragment.setArguments(bundle);
        fragment.mShowFragmentNavbar = showNavbar;
        fragment.mGBUserApiLoginListener = listener;
        return fragment;
    }

    @Override
    protected void recoverBundle(Bundle savedInstanceState)
    {
        super.recoverBundle(savedInstanceState);

        // With a null bundle the value set by newInstance is kept. A bundle without the key yields
        // false, which hides the navbar in onCreateView.
        if (savedInstanceState != null)
            mShowFragmentNavbar = savedInstanceState.getBoolean("showFragmentNavbar", false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent's view comes first. The login layout is then inflated with attachToRoot true
        // into the parent's content view, so the findViewById lookups on v below are expected to
        // reach the login widgets.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.login_v2_view_social, getContentView(), true);

        // Connect Button
        GBButtonIcon connectButton = (GBButtonIcon) v.findViewById(R.id.login_login_button);
        connectButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        connectButton.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));
        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only when both fields pass their validators are the raw texts sent to doLogin.
                // On failure, validateLoginFields has already animated the field and shown a
                // toast.
                if (validateLoginFields())
                {
                    String login = mLoginField.getText();
                    String pass = mPasswordField.getText();

                    doLogin(login, pass);
                }
            }
        });

        // When the navbar is shown, the login container is pushed down by the navbar height plus
        // the common padding so the content starts below it. Otherwise the navbar is hidden and no
        // padding is added.
        if (mShowFragmentNavbar)
            v.findViewById(R.id.login_container).setPadding(0, mNavbar.getNavBarHeight() + getResources().getDimensionPixelOffset(bpm.sushibox.R.dimen.common_padding), 0, 0);
        else
            mNavbar.setVisibility(View.GONE);

        ImageView backgroundImage = (ImageView) mRootView.findViewById(bpm.sushibox.R.id.main_background);

        int bkgdColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A color of 0 is treated as unset and replaced by opaque white (0xffffffff).
        if (bkgdColor == 0)
            bkgdColor = 0xffffffff;

        // The effect image is set as the image drawable, while the gradient or plain color goes in
        // as the background behind it.
        backgroundImage.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        backgroundImage.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), bkgdColor));

        String baseline = Settings.getGbsettingsLoginBaseline();
        // The baseline view is made visible only for a valid string; otherwise it keeps the
        // visibility the layout gives it.
        if (Utils.isStringValid(baseline))
        {
            GBTextView texBaseline = (GBTextView) v.findViewById(R.id.login_baseline);
            texBaseline.setVisibility(View.VISIBLE);
            texBaseline.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
            texBaseline.setText(baseline);
        }

        // Title/Logo
        String logo = Settings.getGbsettingsLoginLogoImageurl();
        String title = Settings.getGbsettingsLoginTitle();
        // The logo wins: if both a logo URL and a title are valid, only the logo is shown. The
        // title appears only when there is no valid logo.
        if (Utils.isStringValid(logo))
        {
            ImageView imgLogo = (ImageView) v.findViewById(R.id.login_logo);
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setImageBitmap(DataManager.instance().getSettingsBitmap(logo));
        }
        else if (Utils.isStringValid(title))
        {
            GBTextView titleText = (GBTextView) v.findViewById(R.id.login_title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());
            GBSettingsGradient titleGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
            // The gradient is applied only when it is enabled; otherwise the color set by
            // setGBSettingsFont stays.
            if (titleGradient.isEnabled())
                titleText.setGBSettingsGradient(titleGradient);
            titleText.setText(title);
        }

        // EditText fields
        GBSettingsFont editTextFont = Settings.getGbsettingsLoginTextfont();


        // Login field
        mLoginField = (GBMatEditText) v.findViewById(R.id.login_login_edit);
        mLoginField.setSettingsFont(editTextFont);
        mLoginField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

        // Whatever this validator list reports is what validateLoginFields checks before login.
        mLoginField.getInputValidators().add(new GBEmailInputValidator());

        mLoginField.setHint(Languages.getShopLoginEmail());

        // When autofill is on, the field is prefilled with the last valid login kept by the user
        // manager.
        if (Settings.getGbsettingsLoginAutofilllogin())
            mLoginField.setText(GBApiUserManager.instance().getLastValidLogin());


        // Password field
        mPasswordField = (GBMatEditText) v.findViewById(R.id.login_password_edit);
        mPasswordField.setSettingsFont(editTextFont);
        mPasswordField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);

        // Both validators sit in one list and validateLoginFields asks hasError for the whole
        // list. So a password containing whitespace shows the same length message as a short one.
        mPasswordField.getInputValidators().add(new GBPasswordLengthInputValidator());
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());

        mPasswordField.setHint(Languages.getShopLoginPassword());

        // The text font color drives the field highlight, the forgot-password text, the "or" lines
        // and text, and the sign-up button and terms links, so one setting recolors all of them.
        GBUIColor colorHighlight = new GBUIColor(editTextFont.getColor());
        mLoginField.setSelectedColor(colorHighlight);
        mPasswordField.setSelectedColor(colorHighlight);


        // Forgot password button
        GBButton bForgotPass = (GBButton) v.findViewById(R.id.login_forgot_pass_button);
        bForgotPass.setTextColor(editTextFont.getColor());
        bForgotPass.setBackground(null);
        bForgotPass.setText(Languages.getShopForgotPassword());
        // This keeps the button's current typeface and only adds italic.
        bForgotPass.setTypeface(bForgotPass.getTypeface(), Typeface.ITALIC);
        bForgotPass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GBApiUserManager.instance().showAndManageForgotPasswordDialog(v.getContext());
            }
        });


        // "or" lines
        View leftLine = v.findViewById(R.id.login_left_line);
        leftLine.setBackgroundColor(editTextFont.getColor());

        View rightLine = v.findViewById(R.id.login_right_line);
        rightLine.setBackgroundColor(editTextFont.getColor());

        // "or" text
        TextView tv = (TextView) v.findViewById(R.id.login_or_text);
        tv.setTextColor(editTextFont.getColor());
        tv.setText(Languages.getOr());

        // Registration button
        if (Settings.getGbsettingsLoginSignupenabled())
        {
            GBButton bRegister = (GBButton) v.findViewById(R.id.login_signup_button);
            bRegister.setVisibility(View.VISIBLE);
            bRegister.setTextColor(editTextFont.getColor());
            bRegister.setTypeface(editTextFont.getTypeFace());
            bRegister.setText(Languages.getShopLoginNotYetRegistered() + " " + Languages.getShopLoginSignup());
            bRegister.setBackground(null);
            bRegister.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LoginOrSignupV2Activity.startActivity(getActivity(), true);
                }
            });

            TextView tvToS = (TextView) v.findViewById(R.id.login_terms_of_service);
            tvToS.setVisibility(View.VISIBLE);
            tvToS.setTextColor(editTextFont.getColor());
            tvToS.setLinkTextColor(editTextFont.getColor());
            // LinkMovementMethod makes the clickable spans in the terms text respond to taps. The
            // ViewCompat call below exposes those spans to accessibility services.
            tvToS.setMovementMethod(LinkMovementMethod.getInstance());
            tvToS.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);

            ViewCompat.enableAccessibleClickableSpanSupport(tvToS);

        }

        // Skip Button
        com.obvizo.v2.data.SettingsConstants.ModuleType sectionType = Settings.getGbsettingsSectionsType(mSectionId);
        // Whether to offer skip is decided by the parent's showSkipButton for the module type of
        // this section.
        if (showSkipButton(sectionType))
        {
            GBButtonIcon bSkip = (GBButtonIcon) v.findViewById(R.id.login_skip_button);
            bSkip.setVisibility(View.VISIBLE);
            bSkip.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
            bSkip.setText(Languages.getSkip());
            bSkip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Skipping records the choice in the user manager and then reports success,
                    // just like a real login. The listener is null-checked because newInstance may
                    // have been given none.
                    GBApiUserManager.instance().setHasSkipped(true);

                    if (mGBUserApiLoginListener != null)
                        mGBUserApiLoginListener.loginSuccessful();
                }
            });
        }

        ObservableScrollView scrollView = (ObservableScrollView) v.findViewById(R.id.login_scroll_view);
        attachNavbarToScroll(scrollView);

        // The keyboard is hidden so the form opens with nothing focused for typing.
        UiUtils.hideSoftKeyboard(getActivity());

        return v;
    }

    /**
     * Checks the login field first and stops at the first failure, so only one toast shows. For
     * example, an invalid email together with a short password reports only the email error.
     * Returns true only when both lists report no error.
     */
    private boolean validateLoginFields()
    {
        String login = mLoginField.getText();
        String pass = mPasswordField.getText();

        if (mLoginField.getInputValidators().hasError(login))
        {
            mLoginField.animateFieldError();
            Toast.makeText(mLoginField.getContext(), Languages.getShopInvalidEmailError(), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mPasswordField.getInputValidators().hasError(pass))
        {
            mPasswordField.animateFieldError();
            // The message always shows 8, whatever the length validator itself checks.
            Toast.makeText(mPasswordField.getContext(), Languages.getPasswordLengthError(8), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
