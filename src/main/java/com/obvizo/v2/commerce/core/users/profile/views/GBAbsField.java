package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * Class that has to be extended by Views of type "Field".<br>
 * All fields must be able to handle the visibility property, so that the Commerce Info
 * sent by the backend can define whether they are visible or not.
 * 
 */
public abstract class GBAbsField extends RelativeLayout {

	/**
	 * Styling values read by subclasses when they set up their views; the int fields default to 0
	 * and the font to null, so callers are expected to fill them before initField.
	 */
	public static class UIParams {

		public int mFieldBackgroundColor	= 0;
		public int mFieldBorderColor		= 0;
		public GBSettingsFont mFieldTextFont		= null;
		public int mLabelColor				= 0;

	}
	
	protected boolean	mIsRequired;

	protected UIParams mUIParams;

	private String mRegexPattern;

	public GBAbsField(Context context) {
		super(context);

		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public GBAbsField(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public GBAbsField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Subclasses that override this must call it too, since isFieldReadyToBeSent and the label
	 * logic read mIsRequired and mUIParams.
	 */
	public void initField(UIParams uiparams, boolean required){
		this.mIsRequired = required;
		this.mUIParams = uiparams;
	}

	public void setRegexPattern(String pattern) {
		mRegexPattern = pattern;
	}

	/**
	 * To override to check if the current field data is valid
	 * @return true whether the regex is ok
	 */
	protected boolean isRegexOK() {
		// With no usable pattern the field is valid by default; a pattern only matters once one
		// has been set.
		return !Utils.isStringValid(mRegexPattern) || Utils.isRegexValid(getFieldData(), mRegexPattern);
	}
	
	/**
	 * Whether the field data can be sent to the backend
	 * @return False if the field is required and is empty or the regex is not valid
	 */
	public boolean isFieldReadyToBeSent(){
		// A hidden field always passes, so a required field hidden by the backend never blocks
		// sending; a visible empty field passes only when it is not required.
		if(getVisibility() == View.GONE)
			return true;
		else if( isFieldFilled() )
			return isRegexOK();
		else return !mIsRequired;
	}
	
	public void setIsRequired(boolean isRequired){
		mIsRequired = isRequired;
	}

	protected abstract boolean isFieldFilled();
	
	/**
	 * Returns the field data
	 * @return String the data
	 */
	public abstract String getFieldData();
	
	/*--------------------------------- ANIMATION UTILS --------------------------------------*/
	/**
	 * Helper that creates the error animation and applies it to the given view
	 * @param animatedViewField the view to shake
	 */
	protected void processErrorTranslateAnimationWithView(View animatedViewField){
		// The five translations run one after another in 100 ms slots (0, 100, 200, 300, 400 ms
		// offsets). With a 40 dp shake the moves are +1, -2, +2, -2, +1 times the shake, which sum
		// to zero.
		int shake = UiUtils.convertDpToPixel(40, getContext());
		// The true flag makes the child animations share the set's interpolator.
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translation = new TranslateAnimation(0, shake, 0, 0);
		translation.setDuration(100);
		animation.addAnimation(translation);
		translation = new TranslateAnimation(0, -2 * shake, 0, 0);
		translation.setDuration(100);
		translation.setStartOffset(100);
		animation.addAnimation(translation);
		translation = new TranslateAnimation(0, 2 * shake, 0, 0);
		translation.setDuration(100);
		translation.setStartOffset(200);
		animation.addAnimation(translation);
		translation = new TranslateAnimation(0, -2 * shake, 0, 0);
		translation.setDuration(100);
		translation.setStartOffset(300);
		animation.addAnimation(translation);
		translation = new TranslateAnimation(0, shake, 0, 0);
		translation.setDuration(100);
		translation.setStartOffset(400);
		animation.addAnimation(translation);
		animatedViewField.startAnimation(animation);
	}
	
}
