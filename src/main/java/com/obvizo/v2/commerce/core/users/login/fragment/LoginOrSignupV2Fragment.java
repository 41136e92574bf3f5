/*
 * Shows either a login form or a sign-up form in one layout, chosen by the isSignUp argument. The
 * constructor stores that flag in the arguments, onCreate copies it into mIsSignUp, and
 * onCreateView calls initLoginUI or initSignupUI. Both paths bind the same email and password
 * fields with their validators, style them from Settings and wire the shared button. Its click
 * runs validateLoginFields or validateSignupFields, then calls doInternLogin or doInternCreate on
 * GBApiCommerceUserManager. The result listener passed is the host activity that onAttach stored,
 * which onDetach clears again.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButton;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class LoginOrSignupV2Fragment extends Fragment {

    private static final String TAG = LoginOrSignupV2Fragment.class.getSimpleName();
    private static final int EDITTEXT_BORDER_COLOR = Color.parseColor("#dbdbdb");

    /**
     * Host activity cast to the listener in onAttach; stays null if the activity does not
     * implement it, and is reset to null in onDetach.
     */
    private GBApiUserManager.GBApiUserListener mInternLoginListener;
    private GBMatEditText mLoginField;
    private GBMatEditText mPasswordField;
    private CheckBox mTermsCheckBox;

    /**
     * Chooses the form: false builds the login UI, true the sign-up UI; set from the isSignUp
     * argument in onCreate.
     */
    private boolean mIsSignUp = false;

    // Default constructor
    public LoginOrSignupV2Fragment() {
        super();
        // A freshly constructed fragment has no arguments yet, so this leaves mIsSignUp false;
        // onCreate reads the mode again once arguments are attached.
        recoverBundle(getArguments());
    }

    public LoginOrSignupV2Fragment(boolean isSignup) {
        // Reuses any existing arguments so other keys are kept, then stores the mode under
        // isSignUp; keeping it in the arguments rather than only in a field lets it survive when
        // the framework recreates the fragment through the no-argument constructor.
        Bundle bundle = createOrGetBundle();
        bundle.putBoolean("isSignUp", isSignup);
        setArguments(bundle);
    }

    // Safe bundle recovery
    protected void recoverBundle(Bundle bundle) {
        // A missing bundle leaves the current mode untouched; a bundle without the key yields
        // false, which means login.
        if (bundle != null) {
            mIsSignUp = bundle.getBoolean("isSignUp");
        }
    }

    // Safe bundle creation
    public Bundle createOrGetBundle() {
        // Returns the current arguments when present so callers add keys without discarding
        // existing ones; a new Bundle is not attached until the caller passes it to setArguments.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode is read from the arguments, which the framework keeps across recreation.
        recoverBundle(getArguments());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate XML and initialize the UI
        View view = inflater.inflate(R.layout.login_or_signup_v2_fragment, container, false);
        // Both init methods look up the same view ids, so the layout must contain the email field,
        // password field and shared button in either mode.
        if (mIsSignUp) {
            initSignupUI(view);
        } else {
            initLoginUI(view);
        }

        // Makes the form start without the soft keyboard showing.
        UiUtils.hideSoftKeyboard(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // LOGIN SCREEN
    private void initLoginUI(View view) {
        // When detached this returns with no fields bound: mLoginField and mPasswordField stay
        // null and the click handlers that read them are never installed.
        if (getActivity() == null) {
            return;
        }

        final String loginText = Languages.getShopLogin();

        final GBTextView loginTitletv = (GBTextView) view.findViewById(R.id.login_title);
        loginTitletv.setVisibility(View.VISIBLE);
        loginTitletv.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());
        GBSettingsGradient gbSettingsGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
        // The gradient is applied only when enabled; otherwise only the font settings style the
        // title.
        if (gbSettingsGradient.isEnabled()) {
            loginTitletv.setGBSettingsGradient(gbSettingsGradient);
        }
        loginTitletv.setText(loginText);

        final GBSettingsFont gbsettingsLoginTextfont = Settings.getGbsettingsLoginTextfont();
        final int fontColor = gbsettingsLoginTextfont.getColor();

        // EMAIL
        mLoginField = (GBMatEditText) view.findViewById(R.id.login_login_edit);
        mLoginField.setSettingsFont(gbsettingsLoginTextfont);
        mLoginField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mLoginField.getInputValidators().add(new GBEmailInputValidator());
        mLoginField.setHint(Languages.getShopLoginEmail());

        // When autofill is enabled, prefills the email with the last login that GBApiUserManager
        // recorded as valid.
        if (Settings.getGbsettingsLoginAutofilllogin()) {
            String lastValidLogin = GBApiUserManager.instance().getLastValidLogin();
            mLoginField.setText(lastValidLogin);
        }
        // PASSWORD
        mPasswordField = (GBMatEditText) view.findViewById(R.id.login_password_edit);
        mPasswordField.setSettingsFont(gbsettingsLoginTextfont);
        mPasswordField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        // Minimum of 8 characters, the same 8 passed to getPasswordLengthError in the validation
        // toasts.
        GBPasswordLengthInputValidator passwordLengthMinValidator = new GBPasswordLengthInputValidator(8);
        mPasswordField.getInputValidators().add(passwordLengthMinValidator);
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
        mPasswordField.setHint(Languages.getShopLoginPassword());

        // The text font colour is reused as the selected colour of both fields.
        final GBUIColor fontGbColor = new GBUIColor(fontColor);
        mLoginField.setSelectedColor(fontGbColor);
        mPasswordField.setSelectedColor(fontGbColor);

        GBButtonIcon button = (GBButtonIcon) view.findViewById(R.id.login_login_or_register_button);
        button.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        button.setText(Languages.getShopConnect());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first; the keyboard is hidden and the request sent only when
                // both fields pass.
                if (validateLoginFields()) {
                    UiUtils.hideSoftKeyboard(getActivity());
                    String login = mLoginField.getText();
                    String password = mPasswordField.getText();
                    GBApiCommerceUserManager.instance().doInternLogin(view.getContext(), login, password, mInternLoginListener);
                }
            }
        });

        // Used as a plain Button; removing the background makes it show as italic text in the
        // login text colour.
        Button bt = (GBButton) view.findViewById(R.id.login_forgot_pass_button);
        bt.setVisibility(View.VISIBLE);
        bt.setTextColor(Settings.getGbsettingsLoginTextfontColor());
        bt.setBackground(null);
        bt.setText(Languages.getShopForgotPassword());
        // Keeps the current typeface family and adds italic.
        bt.setTypeface(bt.getTypeface(), Typeface.ITALIC);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBApiUserManager.instance().showAndManageForgotPasswordDialog(v.getContext());
            }
        });
    }

    /**
     * Checks email before password and stops at the first failure, so at most one field animates
     * and one toast shows per click; for example an invalid email together with a 5-character
     * password reports only the email.
     */
    private boolean validateLoginFields() {
        String login = mLoginField.getText();
        String pass = mPasswordField.getText();

        if (mLoginField.getInputValidators().hasError(login)) {
            mLoginField.animateFieldError();
            Toast.makeText(mLoginField.getContext(), Languages.getShopErrorEmailRequired(), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mPasswordField.getInputValidators().hasError(pass)) {
            mPasswordField.animateFieldError();
            Toast.makeText(mPasswordField.getContext(), Languages.getPasswordLengthError(8), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

//    SIGN UP SCREEN

    private void initSignupUI(View view) {
        if (getActivity() == null) {
            return;
        }
        // The title only gets the font and the sign-up text here; its visibility comes from the
        // layout.
        final GBTextView titleLabel = (GBTextView) view.findViewById(R.id.login_title);
        titleLabel.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());
        titleLabel.setText(Languages.getShopLoginSignup());

        final GBSettingsFont gbsettingsLoginTextfont = Settings.getGbsettingsLoginTextfont();
        final int fontColor = gbsettingsLoginTextfont.getColor();

        // EMAIL
        mLoginField = (GBMatEditText) view.findViewById(R.id.login_login_edit);
        mLoginField.setSettingsFont(gbsettingsLoginTextfont);
        mLoginField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mLoginField.setHint(Languages.getShopLoginEmail());
        mLoginField.getInputValidators().add(new GBEmailInputValidator());

        if (Settings.getGbsettingsLoginAutofilllogin()) {
            String lastValidLogin = GBApiUserManager.instance().getLastValidLogin();
            mLoginField.setText(lastValidLogin);
        }
        // PASSWORD
        mPasswordField = (GBMatEditText) view.findViewById(R.id.login_password_edit);
        mPasswordField.setSettingsFont(gbsettingsLoginTextfont);
        mPasswordField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        GBPasswordLengthInputValidator passwordValidator = new GBPasswordLengthInputValidator(8);
        mPasswordField.getInputValidators().add(passwordValidator);
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
        mPasswordField.setHint(Languages.getShopLoginPassword());

        final GBUIColor fontGbColor = new GBUIColor(fontColor);
        mLoginField.setSelectedColor(fontGbColor);
        mPasswordField.setSelectedColor(fontGbColor);

        GBButtonIcon button = (GBButtonIcon) view.findViewById(R.id.login_login_or_register_button);
        button.styleButtonWithLevel(1, Settings.getGbsettingsLoginSignUpButton());
        button.setText(Languages.getShopLoginRegister());

        // The terms row is shown only when terms are required; mTermsCheckBox is assigned nowhere
        // else.
        if (LoginV2Utils.mustAcceptTerms()) {
            addAgreeTermsCheckBox(view);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check integrity of the email and password
                if (validateSignupFields()) {
                    String email = mLoginField.getText();
                    String password = mPasswordField.getText();
                    UiUtils.hideSoftKeyboard(getActivity());

                    // Only for terms
                    if (LoginV2Utils.mustAcceptTerms() && mTermsCheckBox != null && !mTermsCheckBox.isChecked()) {
                        Toast.makeText(GBApplication.getAppContext(), Languages.getYouMustAcceptTermsToSignup(), Toast.LENGTH_SHORT).show();
                    } else {
                        GBApiCommerceUserManager.instance().doInternCreate(view.getContext(), null, email, password, mInternLoginListener);
                    }
                }
            }
        });
    }

    /**
     * Same order and stop-at-first-failure as validateLoginFields; only the email error message
     * differs.
     */
    private boolean validateSignupFields() {
        String login = mLoginField.getText();
        String pass = mPasswordField.getText();

        if (mLoginField.getInputValidators().hasError(login)) {
            mLoginField.animateFieldError();
            Toast.makeText(mLoginField.getContext(), Languages.getShopInvalidEmailError(), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mPasswordField.getInputValidators().hasError(pass)) {
            mPasswordField.animateFieldError();
            Toast.makeText(mPasswordField.getContext(), Languages.getPasswordLengthError(8), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Add the terms checkbox
     */
    private void addAgreeTermsCheckBox(View view) {
        // Visiblity
        View termsContainer = view.findViewById(R.id.signup_terms_container);
        termsContainer.setVisibility(View.VISIBLE);

        // Checkbox
        int darkSize = UiUtils.convertDpToPixel(25f, GBApplication.getAppContext());
        mTermsCheckBox = (CheckBox) view.findViewById(R.id.signup_terms_checkbox);
        int textColor = Settings.getGbsettingsLoginTextfontColor();
        int foreColor = Color.parseColor("#333333");
        // The checkbox background follows the login text colour, except that pure white falls back
        // to the #333333 also used for the foreground.
        int backColor = textColor;
        if (backColor == Color.WHITE) {
            backColor = Color.parseColor("#333333");
        }
        Drawable checkbox = LoginV2Utils.createCheckboxDrawable(GBApplication.getAppContext(), backColor, foreColor, darkSize);
        mTermsCheckBox.setButtonDrawable(checkbox);

        // Text
        TextView agreeTerms = (TextView) view.findViewById(R.id.signup_terms_text);
        agreeTerms.setTextColor(textColor);
        agreeTerms.setLinkTextColor(textColor);
        // Lets the link spans in the terms text respond to taps.
        agreeTerms.setMovementMethod(LinkMovementMethod.getInstance());
        agreeTerms.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener is logged rather than crashing;
            // mInternLoginListener then keeps its earlier value, null on first attach.
            mInternLoginListener = (GBApiUserManager.GBApiUserListener) activity;
        } catch (ClassCastException e) {
            GBLog.e(TAG, "implementation issue, activity not implementing GBApiUserManager.GBApiUserListener", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the activity after detach.
        mInternLoginListener = null;
    }
}
