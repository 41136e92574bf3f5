/*
 * Builds the long login screen on top of the shared login fragment. newInstance stores the navbar
 * flag in the arguments and sets the listener directly, and recoverBundle restores the flag.
 * onCreateView inflates the long layout into the parent's content view and styles every part from
 * login settings. The login and sign-up buttons both open LoginOrSignupV2Activity and differ only
 * in the boolean they pass. The optional skip button marks the user as skipped and reports success
 * to the listener, and the navbar flag decides both the skip button's top margin and whether the
 * navbar is hidden.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;

public class UserLoginV2LongFragment extends UserLoginFragment {

	public static UserLoginV2LongFragment newInstance(String sectionId, GBUserApiLoginListener listener, boolean showFragmentNavbar) {

        UserLoginV2LongFragment instance = new UserLoginV2LongFragment();

        // Required bundle structure:
        // - sectionId (String): id of the section to which this fragment belongs to
        // - showFragmentNavbar (boolean, opt): true to show the navbar (and containing title), false otherwise (defaults to false)
        Bundle b = instance.createBundle(sectionId, -1);
        // The flag is written into the arguments as well as the field, so recoverBundle can
        // restore it when Android recreates the fragment from its arguments. The listener is set
        // only on this instance and is not put in the bundle.
        b.putBoolean("showFragmentNavbar", showFragmentNavbar);

        instance.setArguments(b);
        instance.mShowFragmentNavbar = showFragmentNavbar;
        instance.mGBUserApiLoginListener = listener;

        return instance;
    }

	@Override
	protected void recoverBundle(Bundle b) {

		super.recoverBundle(b);

		if (b != null) {
			// A null bundle leaves the field as newInstance set it, and a bundle without the key
			// yields false, so the navbar is hidden by default.
			mShowFragmentNavbar = b.getBoolean("showFragmentNavbar", false);
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The base view is built before getContentView is read. The long layout is then attached
		// to that content view, and every findViewById below relies on that inflate.
		View rootview = super.onCreateView(inflater, container, savedInstanceState);

		final ViewGroup contentView = getContentView();

		inflater.inflate(R.layout.login_v2_view_long, contentView, true);

		GBButtonIcon loginBtn = (GBButtonIcon) rootview.findViewById(R.id.login_login_button);
		loginBtn.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
		loginBtn.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginOrSignupV2Activity.startActivity(getActivity(), false);
			}
		});

		ImageView backgroundImage = (ImageView) mRootView.findViewById(bpm.sushibox.R.id.main_background);

		//Force background to avoid transparency
		int loginBgColor = Settings.getGbsettingsLoginBackgroundcolor();
		if(loginBgColor == Color.TRANSPARENT) loginBgColor = Color.WHITE;

		backgroundImage.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
		// The ImageView draws the settings image on top of this background, which is a gradient or
		// the plain color with transparency already replaced by white.
		backgroundImage.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), loginBgColor));
		String baseline = Settings.getGbsettingsLoginBaseline();

		if (Utils.isStringValid(baseline)) {
			GBTextView baselineTv = (GBTextView) rootview.findViewById(R.id.login_baseline);
			baselineTv.setVisibility(View.VISIBLE);
			baselineTv.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
			baselineTv.setText(baseline);
		}

		String logo = Settings.getGbsettingsLoginLogoImageurl();
		String title = Settings.getGbsettingsLoginTitle();

		// The logo takes precedence over the title, which is shown only when the logo URL is not
		// valid. If neither is valid, both views keep their layout visibility.
		if (Utils.isStringValid(logo)) {

			ImageView logoIv = (ImageView) rootview.findViewById(R.id.login_logo);
			logoIv.setVisibility(View.VISIBLE);
			logoIv.setImageBitmap(DataManager.instance().getSettingsBitmap(logo));

		} else if (Utils.isStringValid(title)) {
			GBTextView titleTv = (GBTextView) rootview.findViewById(R.id.login_title);
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

			GBSettingsGradient gradient = Settings.getGbsettingsLoginTitlefontColorgradient();
			// The gradient is applied only when enabled; otherwise the title keeps the font
			// settings applied just above.
			if(gradient.isEnabled()){
				titleTv.setGBSettingsGradient(gradient);
			}

			titleTv.setText(title);
		}

		// Whether the skip button appears depends on the section type read from settings for the
		// inherited mSectionId.
		if (showSkipButton(Settings.getGbsettingsSectionsType(mSectionId))) {
			GBButtonIcon skipBtn = (GBButtonIcon) rootview.findViewById(R.id.login_skip_button);
			skipBtn.setVisibility(View.VISIBLE);
			skipBtn.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
			skipBtn.setText(Languages.getSkip());
			skipBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The skipped flag is set before the listener is told. With a null listener
					// the flag is still set and nothing else happens.
					GBApiUserManager.instance().setHasSkipped(true);
					if (mGBUserApiLoginListener != null) {
						mGBUserApiLoginListener.loginSuccessful();
					}
				}
			});
			// If we have a nav bar, add a top margin to avoid having the button
			// go behind it
			if(mShowFragmentNavbar) {
				// The cast requires the skip button's parent in the layout to be a RelativeLayout.
				// For example, a navbar height of 56 px plus a common_padding of 16 px gives a top
				// margin of 72 px.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skipBtn.getLayoutParams();
				params.topMargin = mNavbar.getNavBarHeight() + getResources().getDimensionPixelOffset(bpm.sushibox.R.dimen.common_padding);
				skipBtn.setLayoutParams(params);
			}
		}

		// The navbar is hidden after the skip block, which reads the navbar height only when the
		// navbar stays visible.
		if (!mShowFragmentNavbar) {
			mNavbar.setVisibility(View.GONE);
		}
		
		// The sign-up button passes true to startActivity where the login button passes false. Its
		// label getter receives the localized sign-up string as its argument.
		if (Settings.getGbsettingsLoginSignupenabled()) {
			GBButtonIcon signupButton = (GBButtonIcon) rootview.findViewById(R.id.login_signup_button);
			signupButton.setVisibility(View.VISIBLE);
			signupButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginSignUpButton());
			signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext(Languages.getShopLoginSignup()));
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginOrSignupV2Activity.startActivity(getActivity(), true);
                }
            });

		}

		int loginTextColor = Settings.getGbsettingsLoginTextfontColor();
		
		TextView tosTv = (TextView) rootview.findViewById(R.id.login_terms_of_service);
		tosTv.setVisibility(View.VISIBLE);
		tosTv.setTextColor(loginTextColor);
		tosTv.setLinkTextColor(loginTextColor);
		// LinkMovementMethod lets taps reach the clickable spans in the terms text, and the link
		// color is set to the body text color so links match the surrounding text.
		tosTv.setMovementMethod(LinkMovementMethod.getInstance());
		tosTv.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
		// Make the clickable spans accessible.
		ViewCompat.enableAccessibleClickableSpanSupport(tosTv);

		return rootview;
	}

}
