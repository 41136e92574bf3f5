/*
 * Screen that asks for an email address and sends a password-reset request. onCreate inflates the
 * layout into the navbar activity's content container, binds the views, then calls initUI to style
 * them from Settings and Languages. Send checks the address with the field's email validator and
 * shows a toast if it is invalid; otherwise it calls GBApiUserManager.doForgotPassword, and the
 * screen closes on success. The navbar close button and Cancel both finish. A terms line below
 * shows the clickable TOS and privacy links from LoginV2Utils.
 */
package com.obvizo.v2.commerce.core.users.login.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class LoginForgotPasswordV2Activity extends GBNavbarActivity
{
	static
	{
		Color.parseColor("#dbdbdb");
	}
	
	private ImageView mIVBackground;
	private GBTextView mTVTitle;
	private GBMatEditText mEdtEmail;
	private GBTextView mTVSubtitle;

	private GBButtonIcon mBtnCancel;
	private GBButtonIcon mBtnSend;
	private GBTextView mTVtos;
	// The request holds its listener weakly: kept here until it answers.
	private GBApiUserManager.GBApiUserListener mForgotPasswordListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Inflates into mContent with attachToRoot true, so the layout becomes a child of the
		// navbar activity's content area and must exist before the findViewById calls below.
		LayoutInflater.from(getBaseContext()).inflate(R.layout.login_forgot_password_activity, mContent, true);

		mIVBackground = (ImageView) findViewById(R.id.view_background);
		mTVTitle = (GBTextView) findViewById(R.id.view_title);
		mTVSubtitle = (GBTextView) findViewById(R.id.view_subtitle);
		mEdtEmail = (GBMatEditText) findViewById(R.id.login_login_edit);
		mBtnCancel = (GBButtonIcon) findViewById(R.id.view_btn_cancel);
		mBtnSend = (GBButtonIcon) findViewById(R.id.view_btn_send);
		mTVtos = (GBTextView) findViewById(R.id.login_terms_of_service);
		// initUI uses the fields bound above, so it must stay after them.
		initUI();

	}

	@SuppressWarnings("deprecation")
	private void initUI()
	{
		//##Title font
		GBSettingsFont titleFont = Settings.getGbsettingsLoginTitlefont();
		//##Text Input
		GBSettingsFont textInputFont = Settings.getGbsettingsLoginTextfont();
		
		//##Buttons
		GBSettingsFont buttonsFont = Settings.getGbsettingsLoginLoginButtontextfont();
		
		//##Init view
		ImageView view_background = (ImageView) findViewById(R.id.view_background);
		
		//##Set background
		
		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		
		// A background setting of 0 is treated as unset and replaced by white before it is used as
		// the fallback color.
		if(backgroundColor == 0)
			backgroundColor = Color.WHITE;
		
		// The settings image is set as the image content, and the gradient or plain color is set
		// as the background behind it.
		view_background.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
		view_background.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor));
		
		//##Init navbar
		mNavBar.addLeftButton(CommonNavbarButton.createCloseButton(getBaseContext(), mSectionId), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mTVTitle.setGBSettingsFont(titleFont);
		mTVTitle.setText(Languages.getShopForgotPassword());
		
		mTVSubtitle.setGBSettingsFont(textInputFont);
		mTVSubtitle.setText(Languages.getShopForgotPasswordDescription());
		
		mEdtEmail = (GBMatEditText) findViewById(R.id.login_login_edit);
		// Requests the web-email keyboard variant while keeping plain text input.
		mEdtEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		// The validator is added once here, and the Send handler's hasError check relies on it.
		mEdtEmail.getInputValidators().add(new GBEmailInputValidator());
		mEdtEmail.setSettingsFont(textInputFont);
		mEdtEmail.setHint(Languages.getShopLoginEmail());
		mEdtEmail.setSelectedColor(new GBUIColor(textInputFont.getColor()));
		
		mBtnCancel.styleButtonWithLevel(1, Settings.getGbsettingsLoginPasswordcancelbutton());
		mBtnCancel.setText(Languages.getCancel());
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mBtnSend.styleButtonWithLevel(1, Settings.getGbsettingsLoginPasswordsavebutton());
		mBtnSend.setText(Languages.getEnvoyer());
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				String email = mEdtEmail.getText();
				
				// The text is checked against every validator registered on the field, which here
				// includes the email validator added in initUI.
				if (mEdtEmail.getInputValidators().hasError(email))
				{
					Toast toast = Toast.makeText(arg0.getContext(), Languages.getYourEmailIsInvalid(), Toast.LENGTH_SHORT);
					toast.show();
				}
				else
				{
					doSendForgotPasswordEmail(email);
				}
				
				
			}
		});
		
		// Body text and link text share the login text font color, so the links differ only by
		// their underline styling.
		int linkColor = Settings.getGbsettingsLoginTextfontColor();
		
		mTVtos.setVisibility(View.VISIBLE);
		mTVtos.setTextColor(linkColor);
		mTVtos.setLinkTextColor(linkColor);
		// LinkMovementMethod is needed for the ClickableSpans in the terms text to receive taps.
		mTVtos.setMovementMethod(LinkMovementMethod.getInstance());
		mTVtos.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
	}
	
	private void doSendForgotPasswordEmail(String email)
	{
		// Success closes the screen. The empty failure callback leaves the screen and the typed
		// address in place so the user can try again.
		GBApiUserManager.instance().doForgotPassword(this, email, mForgotPasswordListener = new GBApiUserManager.GBApiUserListener() {
			
			@Override
			public void onRequestSuccess() {
				finish();
			}
			
			@Override
			public void onRequestFailed(String message) {
				
			}
		});
	}
	
	/**
	 * Starts the screen with a plain intent that carries no extras.
	 */
	public static void startActivity(Context context)
	{
		Intent intent = new Intent(context, LoginForgotPasswordV2Activity.class);
		context.startActivity(intent);
	}
	
	@Override
	public String getScreenTitleForAccessibility()
	{
		return Languages.getShopForgotPassword();
	}
	
	@Override
	public boolean isNavbarCollapsed()
	{
		return true;
	}
}
