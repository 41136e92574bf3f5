/*
 * Static helpers for the login screens. They build bordered rectangle backgrounds, shake a field
 * with a red border and restore its normal look afterwards, and build a checkbox drawable whose
 * checked image is tinted. They also turn a terms sentence with [TOS] and [PRIVACY] markers into
 * spannable text whose localized words open the policy screen. animateFieldError chains
 * setErrorState, the shake and a delayed setNormalState. createCheckboxDrawable pairs a scaled
 * bitmap for the checked state with a white bordered square for every other state. The methods are
 * static and keep no state between calls.
 */
package com.obvizo.v2.commerce.core.users.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import bpm.sushibox.R;

import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;

public class LoginV2Utils
{
	/**
	 * Returns a rectangle with a 1dp stroke in strokeColor, filled with color. The 3dp corner
	 * radius is added only when rounded is true, otherwise the corners stay square.
	 */
	public static GradientDrawable createButtonBackground(Context context, int color, int strokeColor, boolean rounded)
	{
		GradientDrawable normal = new GradientDrawable();
		normal.setShape(GradientDrawable.RECTANGLE);
		if(rounded)
			normal.setCornerRadius(UiUtils.convertDpToPixel(3, context));
		normal.setStroke(UiUtils.convertDpToPixel(1, context), strokeColor);
		normal.setColor(color);
		
		return normal;
	}
	
	/**
	 * Builds the same rectangle as createButtonBackground. animateFieldError reaches it through
	 * setErrorState with Color.RED as the stroke.
	 */
	private static GradientDrawable createErrorBackground(Context context, int color, int strokeColor, boolean rounded)
	{
		GradientDrawable normal = new GradientDrawable();
		normal.setShape(GradientDrawable.RECTANGLE);
		if(rounded)
			normal.setCornerRadius(UiUtils.convertDpToPixel(3, context));
		normal.setStroke(UiUtils.convertDpToPixel(1, context), strokeColor);
		normal.setColor(color);
		
		return normal;
	}
	
	/**
	 * The caller's strokeColor is not used for the error look, only for the restore 2500 ms later.
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, such as the main thread. The posted Runnable keeps the field referenced until it runs.
	 */
	public static void animateFieldError(final View field, final int backgroundColor, final int strokeColor, final boolean rounded)
	{
		setErrorState(field, backgroundColor, Color.RED, rounded);
		processErrorTranslateAnimationWithView(field);
		
		// Restore the normal look after the error has been shown
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setNormalState(field, backgroundColor, strokeColor, rounded);
			}
		}, 2500);
	}
	
	private static void setErrorState(View view,int backgroundColor, int strokeColor, boolean rounded)
	{
		view.setBackground(createErrorBackground(view.getContext(), backgroundColor, strokeColor, rounded));
	}
	
	private static void setNormalState(View view, int backgroundColor, int strokeColor, boolean rounded)
	{
		view.setBackground(createButtonBackground(view.getContext(), backgroundColor, strokeColor, rounded));
	}
	
	/**
	 * The shake is five 100 ms translations started at offsets 0, 100, 200, 300 and 400 ms, so the
	 * whole shake lasts 500 ms. With 40dp as the unit, the deltas are +40, -80, +80, -80 and +40,
	 * which sum to zero. The true argument makes the children share the set's interpolator.
	 */
	private static void processErrorTranslateAnimationWithView(final View view)
	{
		int translation = UiUtils.convertDpToPixel(40, view.getContext());
		
		AnimationSet animationSet = new AnimationSet(true);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, translation, 0, 0);
		translateAnimation.setDuration(100);
		animationSet.addAnimation(translateAnimation);
		
        translateAnimation = new TranslateAnimation(0, -2*translation, 0, 0);
        translateAnimation.setDuration(100);
        translateAnimation.setStartOffset(100);
        animationSet.addAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0 , 2*translation , 0 , 0 );
        translateAnimation.setDuration(100);
        translateAnimation.setStartOffset(200);
        animationSet.addAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0, -2*translation, 0, 0);
        translateAnimation.setDuration(100);
        translateAnimation.setStartOffset(300);
        animationSet.addAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0, translation, 0 , 0 );
        translateAnimation.setDuration(100);
        translateAnimation.setStartOffset(400);
        animationSet.addAnimation(translateAnimation);

        view.startAnimation(animationSet);

	}
	
	/**
	 * The checked entry must be added before the empty state set, because StateListDrawable picks
	 * the first matching entry and an empty set matches every state. mainColor becomes the checked
	 * tint, strokeColor the unchecked border, and size is the pixel side of both images.
	 */
	public static StateListDrawable createCheckboxDrawable(Context c, int mainColor, int strokeColor, int size)
	{
		StateListDrawable stateList = new CheckBoxStateDrawable(mainColor);
		stateList.addState(new int[] {android.R.attr.state_checked}, createFieldCheckboxOnStateDrawable(c, size));
		stateList.addState(new int[] {}, createFieldCheckboxOffStateDrawable(c , strokeColor, size));
		
		return stateList;
	}
	
	private static Drawable createFieldCheckboxOnStateDrawable(Context c, int size)
	{
		// The resource must be a BitmapDrawable or the cast fails. It is rescaled to size by size
		// pixels. setDensity(0) is Bitmap.DENSITY_NONE, so the new drawable draws at those pixels
		// with no density scaling.
		BitmapDrawable drawable = (BitmapDrawable) c.getResources().getDrawable(R.drawable.form_checkbox_on);
		Bitmap b = Bitmap.createScaledBitmap(drawable.getBitmap(), size, size, true);
		b.setDensity(0);
		
		drawable = new BitmapDrawable(c.getResources(), b);
		

		return drawable;
	}
	
	/**
	 * Unchecked look: a white square with 2dp corners and a 1dp border. setSize gives it the same
	 * intrinsic size as the checked bitmap.
	 */
	private static GradientDrawable createFieldCheckboxOffStateDrawable(Context c, int strokeColor, int size)
	{
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);

		gradientDrawable.setCornerRadius(UiUtils.convertDpToPixel(2, c));
		gradientDrawable.setStroke(UiUtils.convertDpToPixel(1, c), strokeColor);
		gradientDrawable.setColor(Color.WHITE);
		gradientDrawable.setSize(size, size);
		
		return gradientDrawable;
	}
	
	/**
	 * Tints the current image with mOnColor using SRC_ATOP when the state set contains
	 * state_checked, so only the image's opaque pixels take the color.
	 */
	private static class CheckBoxStateDrawable extends StateListDrawable
	{
		private int mOnColor;
		
		public CheckBoxStateDrawable(int onColor)
		{
			super();
			mOnColor = onColor;
		}
		
		@Override
		protected boolean onStateChange(int[] states)
		{
			
			// Each entry either sets the tint (state_checked) or clears it (any other state). A
			// null or empty array leaves the current filter unchanged.
			if(states != null)
			{
				for (int state : states)
				{
					if(state == android.R.attr.state_checked)
					{
						super.setColorFilter(mOnColor, PorterDuff.Mode.SRC_ATOP);
					}
					else
					{
						super.clearColorFilter();
					}
				}
			}
			
			
			return super.onStateChange(states);
		}
		
		/**
		 * Returning true makes the owning view forward state changes, which onStateChange needs.
		 */
		@Override
		public boolean isStateful()
		{
			return true;
		}
	}
	
	public static boolean mustAcceptTerms()
	{
		return true;
	}
	
	public static SpannableStringBuilder getLoginSpannableTerms()
	{
		return getSpannableTerms(Languages.getShopLoginTerms());
	}
	
	/**
	 * The presence flags are read before replace removes the markers. Example: "Accept [TOS] and
	 * [PRIVACY]" with terms "Terms" and policy "Privacy" becomes "Accept Terms and Privacy". The
	 * spans then cover 7 to 12 and 17 to 24. indexOf takes the first occurrence of the localized
	 * word, which is the marker's position unless that word also appears earlier in the text. A
	 * null text throws on contains.
	 */
	public static SpannableStringBuilder getSpannableTerms(String text)
	{
		String terms = Languages.getShopLoginTos();
		String policy = Languages.getShopLoginPrivacy();
		boolean termsDefined = text.contains("[TOS]");
		boolean policyDefined = text.contains("[PRIVACY]");
		
		text =  text.replace("[TOS]", terms)
					.replace("[PRIVACY]", policy);
		
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		
		
		if(termsDefined)
		{
			int index = text.indexOf(terms);
			if(index >= 0)
			{
				spannableStringBuilder.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						RootingPrivacyActivity.startActivity(widget.getContext(), RootingPrivacyActivity.PolicyFragmentType.TOS);
					}

				}, index, index+terms.length(), 0);
			}
		}
		
		if(policyDefined)
		{
			int index = text.indexOf(policy);
			// A negative index means the word is absent from the final text, so no span is set.
			if(index >= 0)
			{
				spannableStringBuilder.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						
						RootingPrivacyActivity.startActivity(widget.getContext(), RootingPrivacyActivity.PolicyFragmentType.PRIVACY);
					}

				}, index, index+policy.length(), 0);
			}
		}
		
		return spannableStringBuilder;
	}
}
